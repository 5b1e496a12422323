/*
 * Runs the activity's submitUploads on its own thread, so the confirm callback returns without
 * waiting for it.
 */
package cn.net.caldaria.photoupload.activity;

class SubmitThread extends Thread {

    final SubmitConfirmListener listener;

    SubmitThread(SubmitConfirmListener submitConfirmListener) {
        super();
        listener = submitConfirmListener;
    }

    @Override
    public void run() {
        listener.activity.submitUploads();
    }

}
