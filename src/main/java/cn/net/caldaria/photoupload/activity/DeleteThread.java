/*
 * Runs the activity's clearGroup off the UI thread, then posts message 7 so the activity's handler
 * dismisses the progress dialog and rebuilds the groups.
 */
package cn.net.caldaria.photoupload.activity;

class DeleteThread extends Thread {

    final DeleteConfirmListener listener;

    DeleteThread(DeleteConfirmListener deleteConfirmListener) {
        super();
        listener = deleteConfirmListener;
    }

    @Override
    public void run() {
        listener.activity.clearGroup();
        // 通知删除完成
        listener.activity.handler.sendEmptyMessage(7);
    }

}
