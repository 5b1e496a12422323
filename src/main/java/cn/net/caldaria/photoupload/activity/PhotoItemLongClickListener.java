/*
 * Long-press handler for grid items. For a photo already taken, it asks for confirmation, hands
 * deletion to PhotoDeleteConfirmListener and returns true to consume the press.
 */
package cn.net.caldaria.photoupload.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.net.caldaria.photoupload.adapter.PhotoAdapter;
import cn.net.caldaria.photoupload.c.UploadFile;

import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.util.ArrayList;

class PhotoItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final PhotoActivityV2 activity;

    PhotoItemLongClickListener(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAdapter adapter = (PhotoAdapter) parent.getAdapter();
        // Like the click listener, this records the adapter's upload type on the activity before
        // inspecting the item.
        activity.uploadType = adapter.getUploadType();
        ArrayList<UploadFile> imgList = adapter.getItems();

        final UploadFile photo = imgList.get(position);
        if (!photo.isResumable()) {
            // Once the group is submitted, the press is not consumed and no dialog appears, so
            // submitted photos cannot be deleted from here.
            if (AppUtils.getBooleanPref(activity, activity.groupGid + "complete", false)) {
                return false;
            }

            DialogUtil.showAlertDialog(activity, "提示", "确认删除该图片？",
                    "确认", "取消", new PhotoDeleteConfirmListener(this, photo), null);
            return true;
        }

        // A capture slot's long press is not consumed, so it falls through to the item click.
        return false;
    }

}
