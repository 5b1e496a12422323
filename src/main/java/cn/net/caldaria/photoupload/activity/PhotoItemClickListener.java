/*
 * Handles a tap on a grid item by looking at the UploadFile the adapter holds at that position. A
 * resumable item is a capture slot and starts taking a photo unless the group has already been
 * submitted. Any other item is reloaded from the database by filesign and opened in the preview.
 */
package cn.net.caldaria.photoupload.activity;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import cn.net.caldaria.photoupload.adapter.PhotoAdapter;
import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.c.UploadSession;
import cn.net.caldaria.photoupload.db.DbManager;

import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.util.ArrayList;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {

    final PhotoActivityV2 activity;

    PhotoItemClickListener(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAdapter adapter = (PhotoAdapter) parent.getAdapter();
        // The adapter's upload type is stored on the activity before either branch, so both
        // capture and preview leave it set to the tapped grid's type.
        activity.uploadType = adapter.getUploadType();
        ArrayList<UploadFile> imgList = adapter.getItems();
        UploadSession curSession = adapter.getCallback();
        UploadFile uploadFile = imgList.get(position);

        if (uploadFile.isResumable()) {

            if (AppUtils.getBooleanPref(activity, activity.groupGid + "complete", false)) {
                DialogUtil.showAlert(activity, "已经提交过不能再次拍摄了", null);
                return;
            }

            // A session whose gid is the literal "系统" goes through takePhoto with an empty second
            // argument; every other session uses a capture path chosen by platform version.
            if ("系统".equals(curSession.getGid())) {
                activity.uploadTag = curSession.getPath();
                activity.takePhoto(curSession.getName(), "");
            } else {
                // 照片上传
                activity.uploadTag = curSession.getPath();
                // Below Gingerbread, and on releases that AppUtils.isLegacyVersion flags, the
                // older startCaptureV1 is used; otherwise startCaptureV2 receives the session name
                // and path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    activity.startCaptureV1();
                } else {
                    if (AppUtils.isLegacyVersion(Build.VERSION.RELEASE)) {
                        activity.startCaptureV1();
                    } else {
                        activity.startCaptureV2(curSession.getName(), curSession.getPath());
                    }
                }
            }

        } else {
            // 浏览照片
            UploadFile photo = DbManager.getInstance(activity).getImgInfoDao()
                    .getImgInfoByFilesign(uploadFile.getFileSign());

            // pendingIndex takes the photo number from the database copy, not from the adapter's
            // item.
            activity.pendingIndex = photo.getPhotoNumber();

            activity.openPreview(photo, activity.uploadType);
        }

    }
}
