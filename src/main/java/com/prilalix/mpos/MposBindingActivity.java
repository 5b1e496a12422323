/*
 * Screen for finding and binding a card reader over Bluetooth. onCreate reads the agent number,
 * ticket and already bound numbers, then starts a scan on ScanThread; scanDevices collects devices
 * and posts result codes to MposHandler, which redraws the lists on the main thread. Tapping a
 * device opens a waiting dialog and connects on ConnectThread. Bluetooth notifications arrive in
 * handleBluetoothMessage, which stores the reported SN, and once the device agrees, requestBinding
 * posts to the server on BindingRequestThread. A successful bind adds the number to boundSns and
 * sets bindSucceeded, which finishBinding turns into RESULT_OK.
 */
package com.prilalix.mpos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.api.ApiClient;
import com.prilalix.bluetooth.BluetoothDeviceManager;
import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.StyleIds;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class MposBindingActivity extends Activity implements View.OnClickListener{
    
    /**
     * Frame animation taken from the connect icon's background and started by AnimationStarter.
     */
    AnimationDrawable scanAnimation;
    private Button backButton;
    TextView rightButton;
	private ImageView connectIcon;
	private ImageView connectFailIcon;
	TextView unbindingStatus;
	TextView titleText;
	private LinearLayout bindingRoot;

	private LinearLayout unbindingRoot;
	private RelativeLayout scanLayout;
	/**
	 * Waiting dialog shown while connecting; it is null when none is open, and CancelClickListener
	 * and dismissAlertDialog set it back to null so the next showAlertDialog creates a fresh one.
	 */
	Dialog dialog;
    private LinearLayout bindingList;

    private LinearLayout unbindingList;
	private String userTicket = "";
	private String agentNo = "";
	private JSONObject response = new JSONObject();	
	/**
	 * Serial number reported by the connected device; scanDevices clears it, requestBinding sends
	 * it, and the success toast shows it.
	 */
	String sn = "";
    /**
     * MAC of the device last tapped, set by connectDevice and sent with the binding request.
     */
    private String macAddress = "";	
    
    /**
     * Distinct devices from the last scan; each scanDevices call swaps in a new list rather than
     * clearing this one.
     */
    private List scannedDevices = new ArrayList();
    /**
     * Numbers already bound, from the plugin's listsn extra plus each successful bind;
     * populateScannedList hides scanned devices whose name contains one of them.
     */
    private List boundSns = new ArrayList();
    /**
     * Single permit that lets one scan run at a time; startScan takes it with tryAcquire and
     * scanDevices gives it back when it ends.
     */
    private Semaphore scanLock = new Semaphore(1);
    
	/**
	 * Set by MposHandler after a successful bind; decides whether finishBinding returns RESULT_OK.
	 */
	boolean bindSucceeded = false;
    /**
     * Bound to the main looper so the scan, connect and binding threads can post view changes
     * through it.
     */
    private Handler handler = new MposHandler(this,Looper.getMainLooper());
    /**
     * Shared by all instances of the activity; initBluetooth creates it only when null and
     * closeBluetooth sets it back to null.
     */
    static BluetoothDeviceManager bluetoothDevice = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		userTicket = intent.getStringExtra("userticket");
		agentNo = intent.getStringExtra("agentno");
		// An absent extra keeps the empty list, which later binds add to.
		if (intent.getStringArrayListExtra("listsn") != null) {
			boundSns = intent.getStringArrayListExtra("listsn");
		}
		
		setContentView(LayoutIds.activity_mpos_binding);
		initViews();
	}
	
	private void initViews(){
		
		backButton = (Button)findViewById(ViewIds.nav_btn_back);
		rightButton = (Button)findViewById(ViewIds.nav_btn_right);
		scanLayout = (RelativeLayout)findViewById(ViewIds.rl_scan);
		connectIcon = (ImageView) findViewById(ViewIds.iv_mpos_connect);
		connectFailIcon = (ImageView) findViewById(ViewIds.iv_mpos_connect_fail);
		unbindingStatus = (TextView) findViewById(ViewIds.tv_unbinding_status);

		titleText = (TextView) findViewById(ViewIds.nav_title);
		bindingList = (LinearLayout)findViewById(ViewIds.ll_binding);
		bindingRoot = (LinearLayout)findViewById(ViewIds.ll_binding_root);
		unbindingList = (LinearLayout)findViewById(ViewIds.ll_unbinding);
		unbindingRoot = (LinearLayout)findViewById(ViewIds.ll_unbinding_root);
		

		titleText.setText("扫描设备");
		rightButton.setText("刷新");
		
		rightButton.setVisibility(View.GONE);
		unbindingRoot.setVisibility(View.VISIBLE);
		connectFailIcon.setVisibility(View.GONE);
		connectIcon.setVisibility(View.VISIBLE);
		bindingRoot.setVisibility(View.GONE);
		unbindingStatus.setVisibility(View.GONE);

		// The icon's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		scanAnimation = (AnimationDrawable) connectIcon.getBackground();
		connectIcon.post(new AnimationStarter(this));

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		showBoundDevices();
		
		initBluetooth();
		// The manager is made inactive before scanning, just as the refresh button does.
		bluetoothDevice.setActive(false);
		startScan();
	}
	
	/**
	 * Shows the fail icon with the no-device message; MposHandler also calls it for a Bluetooth
	 * failure and then replaces the text.
	 */
	final void showNoDeviceFound()
	{
		scanLayout.setVisibility(View.VISIBLE);
		connectFailIcon.setVisibility(View.VISIBLE);
		connectIcon.setVisibility(View.GONE);
		unbindingStatus.setVisibility(View.VISIBLE);
		unbindingStatus.setText("没有发现可绑定的设备");
		
	}
	
	final void hideScanViews()
	{
		scanLayout.setVisibility(View.GONE);
		connectFailIcon.setVisibility(View.GONE);
		connectIcon.setVisibility(View.GONE);
		unbindingStatus.setVisibility(View.GONE);
	}
	
	private void showScanning()
	{
		scanLayout.setVisibility(View.VISIBLE);
		connectFailIcon.setVisibility(View.GONE);
		connectIcon.setVisibility(View.VISIBLE);
		unbindingStatus.setVisibility(View.VISIBLE);
		unbindingStatus.setText("正在扫描设备...");
	}
	
	/**
	 * Redraws and reveals the bound section only when there is at least one number; with an empty
	 * list the section keeps its current visibility.
	 */
	final void showBoundDevices(){
		if (boundSns != null && boundSns.size()>0) {
			populateBoundList();
			bindingRoot.setVisibility(View.VISIBLE);
		}
	}

	private View createItemView(){
		// Inflated without a parent, so each row gets default layout params when it is added.
		return getLayoutInflater().inflate(LayoutIds.binding_item, null);
		
	}
	
	/**
	 * An open dialog is reused, but its content and cancel listener are replaced on every call.
	 */
	final void showAlertDialog(){
		if(dialog == null){
			dialog = new Dialog(this, StyleIds.framework_Dialog_Fullscreen);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(LayoutIds.alert_mpos, null);
		Button btnCancel = (Button)v.findViewById(ViewIds.btn_cancel);
		btnCancel.setOnClickListener(new CancelClickListener(this));
		
		dialog.setContentView(v);
		dialog.show();
	}
	
	final void dismissAlertDialog()
	{
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Runs on BindingRequestThread and blocks on the network call; it reports through the handler
	 * with code 11 on success or -1 with a message on failure, and returns without posting
	 * anything when the response is empty.
	 */
	final void requestBinding(){
		JSONObject jsonObj = new JSONObject();		
		// Text used when the server gives no result description or an exception is thrown.
		String strMsg = "数据获取失败";
		try {
			jsonObj.put("schema", "personal");
			jsonObj.put("type","设备绑定");
			jsonObj.put("@商户编号", agentNo);
			jsonObj.put("@商户访问凭证", userTicket);
			jsonObj.put("@设备类型", "mpos");	
			jsonObj.put("@设备编号", sn);
			jsonObj.put("@mac地址",macAddress);
			jsonObj.put("@手机系统", "android");	
			jsonObj.put("@内核版本号", AppUtils.getAppVersionName(this));
			//占位
			jsonObj.put("@结果", "?");		
			jsonObj.put("@结果描述", "?");
			
			response = ApiClient.getInstance().postRequest(this, jsonObj);		
			if(response.length() == 0){
				return ;
			}
			if(response.has("结果")){
				// Only a result equal to the string 1 counts as success; any other value falls
				// through to the failure message.
				if("1".equals(response.getString("结果"))){
					// Recorded so that populateScannedList hides the newly bound device.
					boundSns.add(sn);
					
					handler.sendEmptyMessage(11);
					return;
				}
			}
			if (response.has("结果描述")) {
				strMsg = response.getString("结果描述");
				
			}

		} catch (Exception e) {
			// Any JSON or network exception ends in the -1 message with the default text.
			e.printStackTrace();
		}

		Message message = new Message();
		message.what=-1;
		message.obj = strMsg;
		handler.sendMessage(message);
	}

	private void initBluetooth(){
		// Created once; later instances reuse it until closeBluetooth clears it.
		if (bluetoothDevice == null) {
			bluetoothDevice = new MposBluetoothCallback(this);
		    bluetoothDevice.init(this);
		}
		
	}
	
	private void startScan(){
		// A call made while a scan holds the permit only logs, so repeated refresh taps start at
		// most one scan thread.
		if (scanLock.tryAcquire()){
			showScanning();
			unbindingList.removeAllViews();
			try {
				new ScanThread(this).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AppUtils.logDebug("$$$$$$");
		}
	}

	final void scanDevices(){
		// Resets the serial and the device list before each scan.
		sn = "";
		scannedDevices = new ArrayList();
		List found = new ArrayList();
		AppUtils.logDebug("扫描设备...");
		// Passes 10 to the manager, which fills found with one map per device holding Name and Mac
		// keys; a false return is reported as code 3.
		if (bluetoothDevice.scan(10, found)){
			if(found.size() > 0)
			{
				AppUtils.logDebug("附近有 " + found.size() + " 个设备");
				
				for (int i = 0; i < found.size(); i++) {
					Map info = (Map)found.get(i);
					String name = (String)info.get("Name");
					String mac = (String)info.get("Mac");			
					AppUtils.logDebug("name:" + name +"mac" + mac);
					
					if (name != null) {
						// Names are upper-cased, then every F and question mark is removed, e.g.
						// abcf?12 becomes ABCF?12 and then ABC12; a null name stays null.
						name = name.toUpperCase().replaceAll("F", "").replaceAll("\\?", "");
					}
					// An entry with an empty MAC is skipped.
					if (!"".equals(mac)) {
						
						ScannedDevice scannedDevice = new ScannedDevice(name,mac,"");
						// ScannedDevice's equals decides what counts as a duplicate.
						if (!scannedDevices.contains(scannedDevice)) {
							scannedDevices.add(scannedDevice);
						}
					}
				}
				
				// The permit is returned before the result is posted; the zero-permit check keeps
				// the later releaseScanLock from adding a second one.
				if (scanLock.availablePermits() == 0) {
					scanLock.release();
				}
				
				if(scannedDevices.size() > 0)
				{
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			} else {
				AppUtils.logDebug("没发现设备");
				if (scanLock.availablePermits() == 0) {
					scanLock.release();
				}
				handler.sendEmptyMessage(2);
			}
		}else{
			AppUtils.logDebug("蓝牙打开失败");
			handler.sendEmptyMessage(3);
		}
		
		AppUtils.logDebug("退出扫描");
		releaseScanLock();
	}
	
	private void releaseScanLock(){
		if (scanLock.availablePermits() == 0) {
			scanLock.release();
		}
		
	}

	/**
	 * Releases the shared manager and clears the static, so the next initBluetooth creates a new
	 * one.
	 */
	private void closeBluetooth(){
		AppUtils.logDebug("关闭 btDev");
		if (bluetoothDevice != null) {
			bluetoothDevice.setActive(false);
			bluetoothDevice.release();
			bluetoothDevice = null;
		}
	}

	/**
	 * Only deactivates the manager, keeping it for further scans and connections.
	 */
	final void stopBluetoothConnection(){
		AppUtils.logDebug("关闭 btDev");
		if (bluetoothDevice != null) {
			bluetoothDevice.setActive(false);
		}
	}

    /**
     * RESULT_OK, which the plugin turns into its success callback, is set only after a bind has
     * succeeded; otherwise the activity finishes without setting a result.
     */
    private void finishBinding(){
		closeBluetooth();
		if (bindSucceeded) {
			setResult(Activity.RESULT_OK,new Intent());
		}
		finish();	
	}
    
    /**
     * Rebuilds the bound section with one row per number, labelled with a fixed prefix and the
     * number, and with no click listener.
     */
    public void populateBoundList()
	{
		bindingList.removeAllViews();
		for (String boundSn : (List<String>) boundSns) {
			
			View view = createItemView();
			TextView tvName = (TextView) view.findViewById(ViewIds.tv_name);
			TextView tvSn = (TextView) view.findViewById(ViewIds.tv_sn);
			TextView tvStatus = (TextView) view.findViewById(ViewIds.tv_status);	
			
			tvStatus.setText("已绑定");	
			tvName.setText("QDPOS_" + boundSn);
			tvSn.setText("");		
			
			bindingList.addView(view);		
		}
	}
    
    /**
     * Rebuilds the unbound section and skips any scanned device whose name contains a non-empty
     * bound number, e.g. ABC12345 is hidden when 12345 is bound; each row keeps its ScannedDevice
     * as its tag for DeviceClickListener.
     */
    public void populateScannedList()
	{
		unbindingList.removeAllViews();
		for (ScannedDevice device : (List<ScannedDevice>) scannedDevices) {
			boolean contains = false;
			for (String sn : (List<String>) boundSns) {
				AppUtils.logDebug("str:"+sn);
				if (!"".equals(sn)
						&& device.getName().indexOf(sn) != -1) {
					contains = true;
					break;
				}
			}
			if (!contains) {			
				View view = createItemView();
				TextView tvName = (TextView) view.findViewById(ViewIds.tv_name);
				TextView tvSn = (TextView) view.findViewById(ViewIds.tv_sn);
				TextView tvStatus = (TextView) view.findViewById(ViewIds.tv_status);	
				
				tvStatus.setText("未绑定");	
				tvName.setText(device.getName());
				tvSn.setText("");
				
	            view.setTag(device);
				view.setOnClickListener(new DeviceClickListener(this));
							
				unbindingList.addView(view);		
			}
		}
	}
    
    /**
     * The MAC is stored for requestBinding before the background connection starts.
     */
    void connectDevice(String mac) {
		this.macAddress = mac;
		
        new ConnectThread(this,mac).start();
		
    }
	
	/**
	 * Reacts to the manager's notifications; it changes views only by posting to handler or
	 * through showProgress.
	 */
	void handleBluetoothMessage(Message message) {
    	AppUtils.logDebug("msg:"+message.toString());
    	if (message != null) {
    		switch(message.what){
    			case 43520:
    				if(message.obj != null){
    					// The SN from the message map is kept for requestBinding, then a further
    					// command is sent to the device.
    					sn = (String)((Map)message.obj).get("SN");
    					AppUtils.logDebug("SN:"+sn);
    					bluetoothDevice.sendCommand(1, 4, null, null,null);
    				}else{
    					AppUtils.logDebug("没有获取到版本信息");
    				}	
    			    break;
    			case 43521:
    			    break;
    			case 43522:
    				break;
    			case 43523:
    				AppUtils.logDebug("M-POS取消当前操作");
    				break;
    			case 43524:
    				break;
    			case 43525:
    				break;
    			case 43526:
    				AppUtils.logDebug("蓝牙扫描状态的通知");
    				if (1 == message.arg1) {
    					AppUtils.logDebug("扫描开始");
    				} else {
    					AppUtils.logDebug("扫描结束"+ scannedDevices.size());   					
    				}
    				break;
    			case 43527:
    				AppUtils.logDebug("蓝牙连接状态通知0xAA07");
    				if (message.obj != null) {
    					// Only a notification that carries a map is examined.
    					handleConnectionState(message);
    				}
    				break;
    			case 43528:
                    break;
    			case 43529:
    				AppUtils.logDebug("AA09");
    				// The connection is deactivated whether the device agrees or refuses, and code
    				// 4 closes the waiting dialog in both cases.
    				stopBluetoothConnection();
    				if (1 == message.arg1) {
    					AppUtils.logDebug("M-POS同意");
    					handler.sendEmptyMessage(4);
    					// The progress dialog covers the network request; the next MposHandler
    					// message dismisses it.
    					showProgress("处理中...");  
    					new BindingRequestThread(this).start();					
    				} else {
    					AppUtils.logDebug("M-POS拒绝绑定");
    					handler.sendEmptyMessage(4);
    				}
    				break;
    			case 43531:
    				AppUtils.logDebug("0xAA0B");
    				break;
    			default:
    				AppUtils.logDebug("default");
    				break;
    		}
    	}
    }
    
    /**
     * An arg1 of 1 is only logged; 2 and any other value close the waiting dialog and deactivate
     * the connection.
     */
    private void handleConnectionState(Message msg){
        Map info = (Map)msg.obj;
        String name = (String)info.get("Name");
        String mac = (String)info.get("Mac");

        AppUtils.logDebug("蓝牙连接状态通知:name:" + name + "||mac" + mac + "||msg.arg1:" + msg.arg1);
        if (1 == msg.arg1) {
           
           AppUtils.logDebug(name + "连接成功");
        } else if (2 == msg.arg1) {
           
           AppUtils.logDebug("" + name + "连接失败");
           handler.sendEmptyMessage(4);
           stopBluetoothConnection();
        } else {
           AppUtils.logDebug("" + name + "断开连接");
           handler.sendEmptyMessage(4);
           stopBluetoothConnection();
        }        
    }
    
    
    /**
     * Posts through a new main-looper handler so it can be called from any thread.
     */
    private void showProgress(String text) {
		new Handler(Looper.getMainLooper())
				.post(new ShowMessageRunnable(this,text));
	}

	final void showToast(String text){
		Toast.makeText(this,text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.nav_btn_back) {
			finishBinding();
		}else if (v.getId() == ViewIds.nav_btn_right) {
			
			// Refresh stays hidden until MposHandler shows it again with the scan result.
			rightButton.setVisibility(View.GONE);
			bluetoothDevice.setActive(false);
			startScan();
		}
		
	}
	
	@Override
	public void onDestroy(){
		// Releases the shared manager even when the activity is destroyed without going through
		// finishBinding.
		closeBluetooth();
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed on key up and goes through finishBinding so that the result is
		// set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishBinding();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
}
