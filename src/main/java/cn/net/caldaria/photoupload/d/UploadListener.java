/*
 * Callbacks that UploadBroadcastReceiver invokes for upload progress, completion and failure, each
 * identified by fileSign and type.
 */
package cn.net.caldaria.photoupload.d;

public interface UploadListener {
	/** 进度反馈 */
	public abstract void onProgress(String fileSign, int chunkIndex,int packageCount, int type);
	public abstract void onComplete(String fileSign, int type);	//全部上传完成
	public abstract void onFail(String fileSign, int type);	// 上传失败
}
