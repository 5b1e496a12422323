/*
 * Confirm callback for submitting: it shows a progress dialog, then runs submitUploads on a
 * SubmitThread; PhotoActivityHandler dismisses the dialog on codes 5 and 6.
 */
package cn.net.caldaria.photoupload.activity;

import com.prilalix.util.DialogUtil;
import com.prilalix.util.OnConfirmCallback;

class SubmitConfirmListener implements OnConfirmCallback {

    final PhotoActivityV2 activity;

    SubmitConfirmListener(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public void onConfirm() {
        DialogUtil.showProgressDialog(activity, "正在提交数据...");
        new SubmitThread(this).start();

    }
}
