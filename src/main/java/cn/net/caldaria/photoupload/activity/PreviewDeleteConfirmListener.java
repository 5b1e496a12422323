/*
 * Confirm callback for the preview's delete button. It deletes the photo's row by filesign, drops
 * its entry from the app-wide cache if there is one, and finishes with "uploadDelete". It is
 * created only when photo is non-null.
 */
package cn.net.caldaria.photoupload.activity;

import cn.net.caldaria.photoupload.db.DbManager;

import com.prilalix.util.OnConfirmCallback;

class PreviewDeleteConfirmListener implements OnConfirmCallback {

    final PhotoUploadPrieviewActivity activity;

    PreviewDeleteConfirmListener(
            PhotoUploadPrieviewActivity photoUploadPrieviewActivity) {
        super();
        activity = photoUploadPrieviewActivity;
    }

    @Override
    public void onConfirm() {
        DbManager.getInstance(activity).getImgInfoDao()
                .deleteByFilesign(activity.photo.getFileSign());
        if (activity.app.getCache().containsKey(activity.photo.getFileSign())) {
            activity.app.getCache().remove(activity.photo.getFileSign());
        }
        activity.finishWithResult("uploadDelete");
    }

}
