/*
 * Upload listener for PhotoActivityV2 that packs each callback's arguments into a JSONObject. It
 * posts that object to the activity's handler with code 2 for progress, 3 for completion and 4 for
 * failure. Because that handler runs on the main looper, these callbacks may come from any thread
 * while the UI changes happen on the main one.
 */
package cn.net.caldaria.photoupload.activity;

import android.os.Message;

import cn.net.caldaria.photoupload.d.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoActivityUploadCallback implements UploadListener {

    final PhotoActivityV2 activity;

    PhotoActivityUploadCallback(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public void onProgress(String fileSign, int index, int packageCount, int type) {
        // A fresh Message and JSONObject are built per call; if a put throws, nothing is sent and
        // that update is lost.
        Message msg = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("filesign", fileSign);
            object.put("index", index);
            object.put("package_count", packageCount);
            object.put("type", type);
            msg.obj = object;
            msg.what = 2;
            // The handler reads the same key names ("filesign", "index", "package_count", "type"),
            // so renaming one here breaks the matching case there.
            activity.handler.sendMessage(msg);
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
            msg.what = 3;
            activity.handler.sendMessage(msg);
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
            msg.what = 4;
            activity.handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
