package com.prilalix.framework;

class StartupThread extends Thread {
    final ShellActivity plugin;

    StartupThread(ShellActivity owner) {
        this.plugin = owner;
    }

    @Override
    public void run() {
        plugin.downloadApk();
    }
}
