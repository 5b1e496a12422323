/*
 * Keeps SalesAmountPlugin's network request off the thread that ran execute, which then returns
 * immediately.
 */
package cn.net.caldaria.plugin;

/**
 * Calls loadData on its own thread, not on the thread that calls start().
 */
class PluginThread extends Thread {

	final SalesAmountPlugin plugin;

	PluginThread(SalesAmountPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		plugin.loadData();
	}
}
