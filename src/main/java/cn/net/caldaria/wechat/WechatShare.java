/*
 * Singleton wrapping the WeChat SDK: it holds the first context it was given, reads three share
 * strings from resources when created, and sends webpage messages to a chat or to the timeline.
 * registerApi must run before any share, because shareWebpage uses the api field, which is null
 * until then and again after unregisterApi. Each share downloads the icon on the calling thread,
 * turns it into a thumbnail, and tags the request with a time-based transaction id.
 */
package cn.net.caldaria.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.net.caldaria.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class WechatShare {
	private static WechatShare instance;
	private IWXAPI api = null;
	private Context context = null;
	
	private String shareText1 = null;
	private String shareText2 = null;
	private String shareText3 = null;
	
	public static WechatShare getInstance(Context context){
		if(instance == null){
			instance = new WechatShare(context);
		}
		return instance;
	}
	
	private WechatShare(Context context){
		this.context = context;
		this.loadShareStrings();
	}
	//生成唯一的请求标识
	private String buildTransaction(final String type) {
		// Example: type "webpage" at 1234 ms gives webpage1234, and a null type gives 1234.
		return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
	}
	//分享网页
	private void shareWebpage(int scene, String url, String title, String desc, String icon){
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = desc;
		//读取缩略图
		Bitmap iconBitmap = null;
		try {
			// Reads the icon from its URL on the calling thread; a malformed URL, an I/O error, or
			// data that decodes to null leaves iconBitmap null.
			iconBitmap = BitmapFactory.decodeStream(new URL(icon).openStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The thumbnail is fixed at 50x50 before JPEG encoding; an icon that could not be read
		// leaves the message without one.
		if (iconBitmap != null) {
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(iconBitmap, 50, 50, true);
			iconBitmap.recycle();
			msg.thumbData = BitmapCompressor.compressToJpeg(thumbBitmap, false);
		}
		//设置请求
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// scene selects the destination: WXSceneSession for a chat, WXSceneTimeline for the
		// timeline.
		req.transaction = this.buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		this.api.sendReq(req);
	}
	//分享到好友(即时通讯)
	public void shareToSession(String url, String title, String desc, String icon){
		this.shareWebpage(SendMessageToWX.Req.WXSceneSession, url, title, desc, icon);
	}
	//获取相应的分享数据
	public void loadShareStrings(){
		shareText1 = this.context.getResources().getString(R.string.wechat_reg_mission1);
		shareText2 = this.context.getResources().getString(R.string.wechat_reg_mission);
		shareText3 = this.context.getResources().getString(R.string.wechat_reg_mission2);
	}
	//分享到朋友圈
	public void shareToTimeline(String url, String title, String desc, String icon){
		this.shareWebpage(SendMessageToWX.Req.WXSceneTimeline, url, title, desc, icon);
	}
	public IWXAPI getApi(){
		return this.api;
	}
	public void registerApi(){
		// The same app id goes to createWXAPI, with signature checking on, and then to
		// registerApp.
		this.api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
		//将应用的appId注册到微信
		this.api.registerApp("YOUR_WECHAT_APP_ID");
	}
	public void unregisterApi(){
		if(this.api != null){
			this.api.unregisterApp();
			this.api = null;
		}
	}
}
