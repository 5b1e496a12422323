/*
 * Runs Downloader.runDownload on a background thread; any exception there is printed and not
 * passed to the listener.
 */
package com.prilalix.network;

class DownloadRunnable implements Runnable {
    final Downloader downloader;

    DownloadRunnable(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        try {
            downloader.runDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
