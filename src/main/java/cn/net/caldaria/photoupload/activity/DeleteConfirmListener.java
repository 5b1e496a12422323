/*
 * Confirm callback for clearing the whole group: it shows a progress dialog on the UI thread, then
 * starts a DeleteThread that does the clearing off it.
 */
package cn.net.caldaria.photoupload.activity;

import com.prilalix.util.DialogUtil;
import com.prilalix.util.OnConfirmCallback;

class DeleteConfirmListener implements OnConfirmCallback {

    final PhotoActivityV2 activity;

    DeleteConfirmListener(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public void onConfirm() {
        DialogUtil.showProgressDialog(activity, "正在删除数据...");
        new DeleteThread(this).start();
    }

}
