/*
 * Callbacks through which a download reports completion, progress amounts and error text.
 */
package com.prilalix.network;

public interface DownloadListener {
	
	public void onCompleted();
	
	public void onProgress(int progress);
	
	public void onError(String errString);

}
