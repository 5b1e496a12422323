/*
 * Background thread that runs the activity's APK download off the calling thread.
 */
package com.prilalix.framework;

class StartupThread extends Thread {
    final ShellActivity activity;

    StartupThread(ShellActivity owner) {
        this.activity = owner;
    }

    @Override
    public void run() {
        activity.downloadApk();
    }
}
