/*
 * Reads a local file fully into memory on a new thread, posts it as a multipart body, and reports
 * the decoded reply to the listener from that same thread.
 */
package cn.net.caldaria.photoupload.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import cn.net.caldaria.photoupload.d.HttpClient2;
import cn.net.caldaria.photoupload.d.MultipartBody;
import cn.net.caldaria.photoupload.d.PhotoUploadListener;

/**
 * 整个文件一次上传，在自己的线程中进行，结果通过PhotoUploadListener返回
 */
public class UploadHelper {

	private PhotoUploadListener listener;

	public void setUploadListener(PhotoUploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns at once. setUploadListener must be called first, and the callbacks run on the worker
	 * thread, not the UI thread.
	 */
	public void upload(final String fileUri, final String url) throws Exception {
		new Thread() {
			@Override
			public void run() {
				String message = null;
				try {
					// 去掉 file:// 前缀
					String path = fileUri.startsWith("file://") ? fileUri.substring(7) : fileUri;
					InputStream in = new FileInputStream(path);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) != -1;) {
						out.write(b, 0, n);
					}
					in.close();
					MultipartBody body = new MultipartBody();
					body.setFileData(out.toByteArray());
					byte[] ret = HttpClient2.getInstance().post(body.build(), url, 0);
					if (ret != null) {
						message = new String(ret, "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception or a null reply leaves message null and ends in onUploadFailure.
				if (message == null) {
					listener.onUploadFailure();
				} else {
					listener.onUploadSuccess(message);
				}
			}
		}.start();
	}
}
