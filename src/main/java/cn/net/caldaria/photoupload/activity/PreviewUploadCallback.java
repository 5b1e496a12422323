/*
 * Upload listener for the preview screen that wraps each event in a JSONObject and posts it to
 * PreviewHandler as code 1, 2 or 3. Unlike PhotoActivityUploadCallback, it forwards only events
 * whose filesign equals the previewed photo's, because the receiver registers by action and hears
 * uploads of every file.
 */
package cn.net.caldaria.photoupload.activity;

import android.os.Message;

import cn.net.caldaria.photoupload.d.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

class PreviewUploadCallback implements UploadListener {

    final PhotoUploadPrieviewActivity activity;

    PreviewUploadCallback(PhotoUploadPrieviewActivity photoUploadPrieviewActivity) {
        super();
        activity = photoUploadPrieviewActivity;
    }

    @Override
    public void onProgress(String fileSign, int index, int packageCount, int type) {
        Message msg = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("filesign", fileSign);
            object.put("index", index);
            object.put("package_count", packageCount);
            object.put("type", type);
            msg.obj = object;
            msg.what = 1;
            // The message and JSON are built before the filesign check, so events for other files
            // are built and then dropped; a null photo drops every event.
            if (activity.photo != null
                    && activity.photo.getFileSign().equals(fileSign)) {
                activity.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String fileSign, int type) {
        Message msg = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("filesign", fileSign);
            object.put("type", type);
            msg.obj = object;
            msg.what = 2;
            if (activity.photo != null
                    && activity.photo.getFileSign().equals(fileSign)) {
                activity.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String fileSign, int type) {
        Message msg = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("filesign", fileSign);
            object.put("type", type);
            msg.obj = object;
            msg.what = 3;
            if (activity.photo != null
                    && activity.photo.getFileSign().equals(fileSign)) {
                activity.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
