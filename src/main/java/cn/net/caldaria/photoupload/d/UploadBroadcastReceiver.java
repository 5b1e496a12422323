/*
 * Turns the three upload broadcasts that Uploader sends into calls on the registered
 * UploadListener. It copies fileSign and type from the intent extras, and for progress also the
 * chunk index and package count. Without a listener the intents are dropped.
 */
package cn.net.caldaria.photoupload.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadBroadcastReceiver extends BroadcastReceiver
{
	public UploadListener listener;
	
	public void setListener(UploadListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if(action.equals("cn.net.xcs.intent.action.upload_process"))
		{
			String fileSign = intent.getStringExtra("fileSign");
			// These keys match the ones Uploader.sendProgressBroadcast writes; a missing extra
			// reads as 0, and a missing fileSign as null.
			int chunkIndex = intent.getIntExtra("chunkIndex", 0);
			int packageCount = intent.getIntExtra("package_count", 0);
			int type = intent.getIntExtra("type", 0);
			if(listener!=null)
			{
				System.out.println("UploadBroadcastReceiver_PROCESS："+chunkIndex);
				listener.onProgress(fileSign, chunkIndex, packageCount, type);
			}
		}
		else if(action.equals("cn.net.xcs.intent.action.upload_process_complete"))
		{
			String fileSign = intent.getStringExtra("fileSign");
			int type = intent.getIntExtra("type", 0);
			if(listener!=null)
			{
				listener.onComplete(fileSign, type);
			}
		}else if(action.equals("cn.net.xcs.intent.action.upload_process_fail"))
		{
			if(listener!=null)
			{
				String fileSign = intent.getStringExtra("fileSign");
				int type = intent.getIntExtra("type", 0);
				listener.onFail(fileSign,type);
			}
		}
	}
}
