/*
 * Fixes the order of a screen's hooks. initViews and bindViews run inside setContentView(int). The
 * five reading hooks run from loadData. The eight filling hooks run in hideProgress, from initData
 * through loadSavedData. A subclass overrides only the hooks it needs, and the hook's place in
 * this order decides which thread it runs on.
 */
package cn.net.caldaria.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.prilalix.util.DialogUtil;

/**
 * 界面基类：setContentView以后先初始化控件，再由BaseActivityThread在后台加载数据，加载完成后在主线程填充界面。
 * 各界面的方法名不同，每个角色的方法都依次调用，未覆盖的为空。
 */
public class BaseActivity extends Activity {

	Handler handler = new BaseActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here is what lets ActivityStack.finishAll and findActivity reach every
		// screen.
		ActivityStack.getInstance().push(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 控件初始化
		initViews();
		bindViews();
		// Every call to setContentView(int) starts another load. The View overloads are not
		// overridden, so they start none.
		new BaseActivityThread(this).start();
	}

	/**
	 * 显示加载进度
	 */
	void showProgress() {
		DialogUtil.showProgressDialog(this, "加载中...");
	}

	/**
	 * 隐藏加载进度，然后填充界面
	 */
	void hideProgress() {
		DialogUtil.dismissProgressDialog();
		initData();
		bindData();
		setupGroups();
		showPendingState();
		refreshViews();
		showContent();
		setupViews();
		loadSavedData();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取参数、加载数据，在BaseActivityThread中运行
	 */
	public void loadData() {
		readIntentParams();
		loadIntentData();
		parseIntentData();
		readIntentExtras();
		initParams();
	}

	public void initViews() {
	}

	public void bindViews() {
	}

	public void readIntentParams() {
	}

	public void loadIntentData() {
	}

	public void parseIntentData() {
	}

	public void readIntentExtras() {
	}

	public void initParams() {
	}

	public void initData() {
	}

	public void bindData() {
	}

	public void setupGroups() {
	}

	public void showPendingState() {
	}

	public void refreshViews() {
	}

	public void showContent() {
	}

	public void setupViews() {
	}

	public void loadSavedData() {
	}
}
