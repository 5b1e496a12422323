/*
 * Outcome callbacks for an upload; UploadHelper calls only onUploadFailure and onUploadSuccess.
 */
package cn.net.caldaria.photoupload.d;

import org.json.JSONObject;

/**
 * 文件上传回调
 */
public interface PhotoUploadListener {

	void onUploadFailure();

	void onUploadInfo(JSONObject obj);

	// message为服务器返回的内容
	void onUploadSuccess(String message);
}
