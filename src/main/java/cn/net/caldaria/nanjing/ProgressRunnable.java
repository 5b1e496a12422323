/*
 * Delayed task that sets the chrome client's progress bar to the value captured when it was
 * posted.
 */
package cn.net.caldaria.nanjing;

class ProgressRunnable implements Runnable {
	final ProgressChromeClient chromeClient;
	final int progress;

	ProgressRunnable(ProgressChromeClient chromeClient ,int progress){
		this.chromeClient = chromeClient;
		this.progress = progress;
	}
	
	@Override
	public void run() {
		chromeClient.progressBar.setProgress(progress);
	}
}
