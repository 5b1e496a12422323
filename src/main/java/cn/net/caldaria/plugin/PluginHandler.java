/*
 * Routes messages posted on the given looper back into the plugin. Every message first dismisses
 * the progress dialog. A 1 returns a JSON object with resCode -1 through the plugin's callback
 * context, a 2 calls the plugin's onDataLoaded, and a -1 shows msg.obj as a short toast.
 */
package cn.net.caldaria.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prilalix.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PluginHandler extends Handler
{
	final SalesAmountPlugin plugin;

	PluginHandler(SalesAmountPlugin plugin, Looper looper)
	{
		super(looper);
		this.plugin = plugin;
	}

	@Override
	public void handleMessage(Message msg)
	{
		DialogUtil.dismissProgressDialog();
		switch (msg.what)
		{
		case 1:
			JSONObject resObject = new JSONObject();
			try
			{
				resObject.put("resCode", -1);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			plugin.callbackContext.success(resObject);
			break;
		case 2:
			plugin.onDataLoaded();
			break;
		case -1:
			if (msg.obj != null)
			{
				String message = (String) msg.obj;
				// An empty text falls back to the generic failure message, while a null obj shows
				// no toast.
				if ("".equals(message))
				{
					message = "数据获取失败";
				}
				Toast.makeText(plugin.cordova.getActivity(), message,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
