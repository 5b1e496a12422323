/*
 * Confirm callback for deleting one photo from the grid. It deletes the database row by filesign,
 * then refreshes that photo's type group and removes its record from the activity, all on the
 * calling thread.
 */
package cn.net.caldaria.photoupload.activity;

import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.db.DbManager;

import com.prilalix.util.OnConfirmCallback;

class PhotoDeleteConfirmListener implements OnConfirmCallback {

    final PhotoItemLongClickListener owner;
    final UploadFile photo;

    PhotoDeleteConfirmListener(PhotoItemLongClickListener photoItemLongClickListener, UploadFile photo) {
        super();
        owner = photoItemLongClickListener;
        this.photo = photo;
    }

    @Override
    public void onConfirm() {
        DbManager.getInstance(owner.activity).getImgInfoDao()
                .deleteByFilesign(photo.getFileSign());
        owner.activity.refreshGroup(photo.getType());
        owner.activity.removeRecord(photo.getFileSign());
    }

}
