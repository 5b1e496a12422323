package com.prilalix.framework;

class InitThread extends Thread {
    final ShellActivity plugin;

    InitThread(ShellActivity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.removeShortcut();
        plugin.createShortcut();
    }
}
