/*
 * Click listener that closes the activity's image dialog; the null and isShowing checks make a
 * click with no dialog, or with one already closed, do nothing.
 */
package cn.net.caldaria.photoupload.activity;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final PhotoActivityV2 activity;

    DismissDialogListener(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.imageDialog != null && activity.imageDialog.isShowing()) {
            activity.imageDialog.dismiss();
        }
    }

}
