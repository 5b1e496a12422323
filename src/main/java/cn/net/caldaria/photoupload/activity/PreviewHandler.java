/*
 * Main-thread handler for the preview screen. Codes 1, 2 and 3 come from PreviewUploadCallback and
 * are numbered differently from PhotoActivityHandler's codes for the same events.
 */
package cn.net.caldaria.photoupload.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class PreviewHandler extends Handler {

    final PhotoUploadPrieviewActivity activity;

    PreviewHandler(PhotoUploadPrieviewActivity photoUploadPrieviewActivity, Looper myLooper) {
        super(myLooper);
        activity = photoUploadPrieviewActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 刷新上传进度
            case 1:
                JSONObject progressObject = (JSONObject) msg.obj;
                try {
                    int pkgCount = progressObject.getInt("package_count");
                    int index = progressObject.getInt("index");
                    // Integer math with a guard against a zero package count; for example, index 5
                    // of 8 packages gives 500 / 8 = 62.
                    int percent = pkgCount == 0 ? 0 : index * 100 / pkgCount;
                    activity.setUploadProgress(percent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 上传成功
            case 2:
                activity.showUploadedState();
                break;

            // 上传失败
            case 3:
                activity.showUploadButton();
                break;

            default:
                break;
        }

    }
}
