/*
 * Main-thread handler for PhotoActivityV2 that turns numbered messages from upload callbacks and
 * worker threads into UI changes. Codes 2, 3 and 4 carry a JSONObject built by
 * PhotoActivityUploadCallback with the file's filesign and type. Code 1 carries an UploadFile,
 * codes 5 and 6 end a submit, and code 7 ends the group delete started by DeleteThread. A JSON
 * field missing from a payload only prints a stack trace, and that message's UI update is skipped.
 */
package cn.net.caldaria.photoupload.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.net.caldaria.photoupload.c.UploadFile;

import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoActivityHandler extends Handler {

    final PhotoActivityV2 activity;

    PhotoActivityHandler(PhotoActivityV2 photoActivity, Looper myLooper) {
        super(myLooper);
        activity = photoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 刷新上传进度
            case 2:
                JSONObject progressObject = (JSONObject) msg.obj;
                try {
                    // Progress is passed on raw as index and package_count; turning it into a
                    // percentage, if at all, is left to showUploadProgress.
                    activity.showUploadProgress(progressObject.getString("filesign"), progressObject.getInt("index"),
                            progressObject.getInt("package_count"), progressObject.getInt("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 上传成功
            case 3:
                JSONObject completeObject = (JSONObject) msg.obj;
                try {
                    // The finished record is removed before the group of the same type is
                    // refreshed.
                    activity.removeRecord(completeObject.getString("filesign"));
                    activity.refreshGroup(completeObject.getInt("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            // 上传失败
            case 4:
                Toast.makeText(activity, "网络不好，请检查网络再试", Toast.LENGTH_SHORT).show();
                JSONObject failObject = (JSONObject) msg.obj;
                try {
                    activity.showUploadFailed(failObject.getString("filesign"), failObject.getInt("type"));
                    // Removes the failed file's entry from the app-wide cache; the containsKey
                    // check skips files that have no entry.
                    if (activity.app.getCache().containsKey(failObject.getString("filesign"))) {
                        activity.app.getCache().remove(failObject.getString("filesign"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 刷新界面
            case 1:
                // A message without an UploadFile is ignored, so nothing is added and the clear
                // button keeps its current visibility.
                if (msg.obj != null) {
                    UploadFile uploadFile = (UploadFile) msg.obj;
                    activity.refreshGroup(uploadFile.getType());
                    activity.addUploadedItem(uploadFile);
                    activity.clearButton.setVisibility(View.VISIBLE);
                }
                break;

            // 提交成功
            case 5:
                DialogUtil.dismissProgressDialog();
                // The "<groupGid>complete" preference set here is read by the item click and
                // long-click listeners to block further capture and deletion in this group.
                AppUtils.setBooleanPref(activity, activity.groupGid + "complete", true);

                activity.returnResult();


                break;

            // 提交失败
            case 6:
                DialogUtil.dismissProgressDialog();
                if (msg.obj != null) {
                    DialogUtil.showAlert(activity, (String) msg.obj, null);
                }
                break;

            // 删除完成
            case 7:
                // Runs after DeleteThread's clearGroup, so the groups are rebuilt from the cleared
                // state and the clear button is hidden.
                DialogUtil.dismissProgressDialog();
                activity.clearButton.setVisibility(View.GONE);

                activity.setupGroups();
                break;

            default:
                break;
        }

    }

}
