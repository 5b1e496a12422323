/*
 * Fetches the caller's quota data for the page. execute records the merchant number and ticket,
 * creates a main-looper PluginHandler, shows a progress dialog and starts PluginThread; that
 * thread's loadData posts exactly one message back. The fields are shared between execute on the
 * calling thread and loadData on the worker, so a second openSalesAmount during a load replaces
 * the values the running load reads. onDataLoaded opens SalesAmountActivity with the stored
 * result.
 */
package cn.net.caldaria.plugin;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import cn.net.caldaria.salesamount.activity.SalesAmountActivity;

import com.prilalix.api.ApiClient;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的额度：页面传入商户编号和访问凭证，获取额度数据后打开SalesAmountActivity
 */
public class SalesAmountPlugin extends CordovaPlugin {

	CallbackContext callbackContext;
	private String agentNo = "";
	private String userTicket = "";
	// 服务器返回的额度数据
	private JSONObject resultJson = new JSONObject();
	private PluginHandler handler;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("openSalesAmount".equalsIgnoreCase(action)) {
			JSONObject jsonObject = args.getJSONObject(0);
			agentNo = jsonObject.getString("agentno");
			userTicket = jsonObject.getString("userticket");
			// Created before the thread starts because loadData sends through it. The main looper
			// makes its messages run on the UI thread.
			handler = new PluginHandler(this, Looper.getMainLooper());
			DialogUtil.showProgressDialog(cordova.getActivity(), "正在获取数据...");
			new PluginThread(this).start();
			return true;
		}
		return super.execute(action, args, callbackContext);
	}

	/*
	 * 联网获取额度数据，在PluginThread中运行
	 */
	void loadData() {
		JSONObject postJson = new JSONObject();
		String errString = "数据获取失败";
		try {
			postJson.put("schema", "personal");
			postJson.put("type", "小财神提升额度审核_我的额度");
			postJson.put("@商户编号", agentNo);
			postJson.put("@商户访问凭证", userTicket);
			postJson.put("@内核版本", AppUtils.getAppVersionName(cordova.getActivity()));
			postJson.put("@手机型号", AppUtils.getDeviceModelInfo()[0]);
			postJson.put("@手机系统", "android");
			postJson.put("@手机系统版本", AppUtils.getDeviceModelInfo()[1]);
			// 输出参数
			postJson.put("@状态", "?");
			postJson.put("@提示语", "?");
			postJson.put("@收款限额列表", "@@1");
			postJson.put("@结果", "?");
			postJson.put("@结果描述", "?");
			resultJson = ApiClient.getInstance().postRequest(cordova.getActivity(), postJson);
			// 联网失败时ApiClient已经提示，告诉页面resCode -1
			if (resultJson.length() == 0) {
				handler.sendEmptyMessage(1);
				return;
			}
			// Only a 结果 value reading "1" counts as success (message 2); anything else falls
			// through to message -1.
			if ("1".equals(resultJson.optString("结果"))) {
				handler.sendEmptyMessage(2);
				return;
			}
			if (resultJson.has("结果描述")) {
				errString = resultJson.getString("结果描述");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: a reply {"结果":"0","结果描述":"X"} sends what -1 with obj "X". An exception keeps
		// the default text.
		Message message = new Message();
		message.what = -1;
		message.obj = errString;
		handler.sendMessage(message);
	}

	/*
	 * 数据获取成功，打开我的额度界面
	 */
	void onDataLoaded() {
		Intent intent = new Intent(cordova.getActivity(), SalesAmountActivity.class);
		// The whole reply travels as a single string extra.
		intent.putExtra("resultJson", resultJson.toString());
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		cordova.getActivity().startActivity(intent);
	}
}
