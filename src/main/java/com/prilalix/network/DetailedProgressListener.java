/*
 * Extends DownloadListener with a callback for total size and bytes received so far.
 */
package com.prilalix.network;

public interface DetailedProgressListener extends DownloadListener {

	public void onDetailedProgress(int totalSize, int hasFinished);
}
