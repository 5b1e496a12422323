/*
 * Background thread that removes the home-screen shortcut and then creates it again, in that
 * order.
 */
package com.prilalix.framework;

class InitThread extends Thread {
    final ShellActivity activity;

    InitThread(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeShortcut();
        activity.createShortcut();
    }
}
