/*
 * Runs a polling loop that times replies from the device and either resends or gives up on the
 * current command. Three counters persist across passes: a global pass count, the retry count
 * rtimes, and resendTimer, which expires at 300 passes. While device.resending is set, each expiry
 * calls device.resend. Otherwise, while device.state.waitResponse is 1, each expiry re-sends
 * device.state.command, and after three retries command-specific failure handling runs first.
 * Setting resetRequested restarts all three counters on the next pass.
 */
package com.prilalix.bluetooth;

import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 数据超时重发线程
 */
class ResolveThread extends Thread {
	/**
	 * Drives reply timeouts and resends until device.state.runFlag is cleared. Each pass sleeps 20
	 * ms.
	 */
	final BLEDevice device;
	// 置位后重置所有计数
	boolean resetRequested = false;

	ResolveThread(BLEDevice outer) {

		device = outer;
	}

	@Override
	public void run() {

		// 重发次数
		int rtimes = 0;
		// 全局超时时间
		int timeout = 0;
		// 重发间隔计时器
		int resendTimer = 0;

		// The loop ends when runFlag is cleared: by a disconnect in GattCallback, by the global
		// timeout, or by the failures below.
		while (device.state != null && device.state.runFlag == true) {
			
			// A reset pass skips the timeout increment, so counting starts again from zero on the
			// following pass.
			if (resetRequested) {
				rtimes = 0;
				timeout = 0;
				resendTimer = 0;
				resetRequested = false;
			} else {
				timeout++;
			}
			// 解析超时
			if (timeout >= 330000) {
				// The global count ticks once per pass whether or not a reply is awaited; only
				// resetRequested clears it.
				device.state.runFlag = false;
				AppHolder.log("Global TimeOut 4min");
				break;
			}

			// In resend mode, rtimes counts calls to device.resend. Three expiries each resend
			// once; at the fourth, rtimes is 3, so the failure text is shown and the loop stops.
			if (device.resending) {
				// 等待重发
				if (resendTimer >= 300) {
					resendTimer = 0;
					if (rtimes >= 3) {
						device.resending = false;
						AppHolder.log("setDisPlay: Receive data Error");
						device.state.displayText = "  接收数据失败  ";
						device.state.displayTime = 5;
						device.sendDisplay(device.state);
						device.state.runFlag = false;
						break;
					} else {
						// 重发数据
						rtimes++;
						device.resend(device.state);
					}
				} else {
					resendTimer++;
				}
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// continue skips the reply-wait block below, so resendTimer advances only once per
				// pass.
				continue;
			}

			// waitResponse 1 means a reply is awaited; 300 passes give about 6 s per attempt.
			if (device.state.waitResponse == 1) {
				// 等待接收 计时
				
				resendTimer++;
				// resendTimer is not cleared when waitResponse leaves 1, so a later wait resumes
				// from the old count unless the timer expired or resetRequested was set.
				if (resendTimer >= 300) {
					resendTimer = 0;
					// 接收 数据 超过3次则按当前步骤处理失败
					if (rtimes >= 3) {

						// Every case resets rtimes to 0, but execution continues past the switch:
						// rtimes then becomes 1 and the command is re-sent once more by the second
						// switch.
						switch (device.state.command) {
						case 1: {
							Log.e("BLETooth", "显示页面确认失败!");
							AppHolder.log("disPlay timeOut");
							device.state.runFlag = false;
							Message msg = Message.obtain();
							msg.what = 43524;
							device.onMessage(msg);
							rtimes = 0;
						}
							break;
						case 2: {
							Log.e("BLETooth", "数据发送失败，断开连接!");
							AppHolder.log("trackType timeOut");
							device.state.runFlag = false;
							rtimes = 0;
						}
							break;
						case 3: {
							Log.e("BLETooth", "写入发卡方验证结果失败!");
							Message msg = Message.obtain();
							msg.what = 43525;
							msg.obj = "写入发卡方验证结果失败!";
							device.onMessage(msg);
							device.state.displayText = "写入验证结果失败    交易取消";
							device.state.displayTime = 5;

							device.state.statusFlag = 3;
							AppHolder.log("Write test results timeOut");
							device.sendDisplay(device.state);
							rtimes = 0;
						}
							break;
						case 4: {
							device.packageNum = 0 ;
							
							// On a failure where signErrorCount is already 3, the wait page and
							// message go out, the count drops to 0 and is then raised to 1. Every
							// failure, including that one, also shows the load-failed page.
							if (device.signErrorCount >= 3) {
								AppHolder.log("setDisPlay: Sign Error");
								device.signErrorCount = 0;
								device.state.displayText = "   签名处理中       请稍候...";
								device.state.statusFlag = 7;
								device.state.displayTime = 60;
								device.sendDisplay(device.state); // 请稍候 页面
								
								
								Message msg = Message.obtain();
								msg.what = 43528;
								msg.arg1 = 1;
								msg.arg2 = 0;
								device.onMessage(msg);
							}
							
							device.signErrorCount++;
							
							Log.e("BLETooth", "请求签名页失败!");
							AppHolder.log("setDisPlay: Sign Error please ReTry");
							device.state.statusFlag = 8;
							device.state.displayText = "  界面加载失败       请重试";
							device.state.displayTime = 5;
							device.sendDisplay(device.state); // 界面加载失败
							rtimes = 0;
						}
							break;
						case 5:{
							AppHolder.log("setDisPlay: upData TelNum Error ,please ReTry");
							device.state.statusFlag = 11;
							device.state.displayText = "  界面加载失败       请重试";
							device.state.displayTime = 5;
							device.sendDisplay(device.state); // 界面加载失败
							rtimes = 0;
							}
							break;

						case 6:{
							AppHolder.log("setGetPin timeOut Error");
							device.state.runFlag = false;
							rtimes = 0;
							}
							break;
						case 7:
							// A reload is attempted only with cardMode 3 and fewer than two
							// earlier retries. retryCount goes 0 to 1 to 2, so the third timeout
							// reaches the cleanup below.
							if(device.cardMode == 3)
							{
								if(device.retryCount < 2)
								{
									device.retryCount ++;
									AppHolder.log("setDisPlay: Updata Error");
									device.state.updatePhase = 1;
									device.state.updateData = null;
									device.state.updateBuffer = null;
									
									device.trackTimes = 1;
									
									device.sendTrackType(device.state);
									
									try {
										//睡眠500ms
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									
									device.state.displayText = "  升级失败"+device.retryCount+"次      2s后重试";
									device.state.displayTime = 5;
									device.sendDisplay(device.state);
									
									
									try {
										//睡眠1s
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// g2Flag selects AppHolder.g2UpdateData with statusFlag 8;
									// otherwise the third line of keyFilePath is hex-decoded with
									// statusFlag 10. A missing file or a file that is too short
									// leaves pendingData null, which falls through to the cleanup.
									device.pendingData = null;
									device.updateIndex = 0 ;
									if(device.g2Flag)
									{
										device.state.statusFlag = 8;
										device.pendingData = AppHolder.g2UpdateData;
									} else 
									{
										device.state.statusFlag = 10;
										
										
										FileInputStream fis = null;
										try {
											fis = new FileInputStream(device.keyFilePath);
										} catch (FileNotFoundException e1) {
											e1.printStackTrace();
										}
										if (fis != null) {
											device.keyReader = new BufferedReader(new InputStreamReader(fis));
											if (null != device.keyReader) {
												// 从文件中读取脚本数据
												String keyData = null;
												try {
													// Two lines are skipped so that the third line is
													// read; a file with fewer than three lines gives
													// null.
													for (int i = 0; i < 2; i++) {
														if (null == device.keyReader.readLine()) {
															break;
														}
													}
													keyData = device.keyReader.readLine();
												} catch (IOException e) {
													e.printStackTrace();
												}
												if (keyData != null) {
													device.pendingData = AppHolder.hexToBytes(keyData);
												}
											}
										}
									}
									
									if (null != device.pendingData) {
										device.state.command = 7;
										// When sendUpdate returns false, busy is cleared under
										// stateLock and the track-type request restarts.
										if (!device.sendUpdate(device.state, device.pendingData))
										{
											try {
												device.stateLock.acquire();
												if (device.busy) {
													device.busy = false;
												}
												device.stateLock.release();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											
											device.trackTimes = 0;
											device.timesExhausted = false;
											device.sendTrackType(device.state);
										}
										rtimes = 0;
										// This break skips the cleanup below, so busy, stepLock
										// and retryCount are left as they are while the reloaded
										// update proceeds.
										break;
									}
								}
							}
							
							// Cleanup ends the update attempt: the retry budget is reset, busy is
							// cleared under stateLock, and a fresh track-type request starts from
							// a zero trackTimes.
							device.retryCount = 0;
							
							try {
								device.stateLock.acquire();
								if (device.busy) {
									device.busy = false;
								}
								device.stateLock.release();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// stepLock is released only when it is held, so its permit count
							// cannot grow past one from here.
							if (device.stepLock.availablePermits() == 0)
							device.stepLock.release(); // 释放刷卡锁
							
							device.trackTimes = 0;
							device.timesExhausted = false;
							device.sendTrackType(device.state);
							rtimes = 0;
							break;
						case 8: {
							Message msg = Message.obtain();
							msg.what = 43534;
							msg.arg1 = 3;
							device.onMessage(msg);
							device.state.command = 0;
							device.trackTimes = 0;
							device.timesExhausted = false;
							device.sendTrackType(device.state);
							rtimes = 0;
						}
							break;
						default:
							rtimes = 0;
							break;
						}

					}
					// This runs on every expiry, including right after the failure handling above,
					// so at least one re-send always follows a timeout.
					rtimes++;
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "数据异常，重发：" + device.state.command;
					device.onMessage(msg);
					device.writeLog("数据异常，重发：" + device.state.command + "\n\n");
					AppHolder.log("data ERROR resend:" + device.state.command);
					// Command 0 has no re-send and ends the loop. Command 7 re-sends only when
					// pendingData is set. Any other command value is only logged.
					switch (device.state.command) {
					case 0:
						// 复位等待超时
						AppHolder.log("timeOut disConnected");
						device.state.runFlag = false;
						break;
					case 1:
						// 再次发送
						AppHolder.log("disPlay timeOut reSend");
						device.sendDisplay(device.state);
						break;
					case 2:
						// 再次发送
						device.sendTrackType(device.state);
						break;
					case 3:
						device.sendIssuerResponse(device.state, device.state.sendData);
						break;
					case 4:
						device.sendSign(device.state);
						break;
					case 5:
						device.sendTelNum(device.state);
						break;
					case 6:
						device.sendGetPin(device.state);
						break;
					case 7:
						if (device.pendingData != null)
							device.sendUpdate(device.state, device.pendingData);
						break;
					case 8:
						device.clearG2(device.state);
						break;
					}
				}

			}
			// The 20 ms sleep also runs while no reply is awaited; resendTimer then stays still
			// while the global count keeps rising.
			try {
				sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		AppHolder.log("TimeThread is Out");
	}
}
