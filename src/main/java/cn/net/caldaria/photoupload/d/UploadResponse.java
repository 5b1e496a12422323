/*
 * Parses a server reply by decoding it as UTF-8, dropping anything before the first '{', and
 * reading the JSON object, its code and its desc; after a JSON failure json stays null.
 */
package cn.net.caldaria.photoupload.d;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse
{
	private int code;
	private String desc;
	JSONObject json;
	
	public UploadResponse(byte[] data)
	{
		String dataStr;
		try
		{
			Log.d("UPLOAD_LIB",""+new String(data,"utf-8"));
			dataStr = new String(data, "utf-8").trim();
			// With no '{' the index is -1, and substring then throws
			// StringIndexOutOfBoundsException, which no catch here handles.
			int startIndex = dataStr.indexOf('{');
			String fullJson = dataStr.substring(startIndex);
			json = new JSONObject(fullJson);
			code = Integer.parseInt(json.getString("code"));
			desc = json.getString("desc");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			code = -2;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			code = -2;
		}
	}
	
	public JSONObject getJson()
	{
		return this.json;
	}
}
