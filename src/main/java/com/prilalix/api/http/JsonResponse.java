/*
 * Reads the body of a finished HTTP response as a UTF-8 JSON object. A 200 status with a parseable
 * body stores the object for getJson. Any other status, or a body that fails to read or parse,
 * records PROTOCOL_EXCEPTION through setError and leaves the object null.
 */
package com.prilalix.api.http;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.HttpHelper;
import com.prilalix.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class JsonResponse extends Response {
    private JSONObject json;

    public JsonResponse(BaseRequest request) {
        super(request);
    }

    @Override
    public void complete() {
        super.complete();
        HttpResponse response = getResponse();
        int code = response.getStatusLine().getStatusCode();
        if (HttpStatus.SC_OK == code) {
			try {
			    HttpEntity entity = response.getEntity();
			    InputStream is = entity.getContent();
			    // The whole body is collected as bytes before decoding, so a multi-byte UTF-8
			    // character split across two 1024-byte reads still decodes correctly.
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    byte[] buf = new byte[1024];
			    int count;
			    while ((count = is.read(buf, 0, buf.length)) != -1) {
			        baos.write(buf, 0, count);
			    }
			    byte[] bts = baos.toByteArray();
			    String value = new String(bts, "UTF-8");
			    json = new JSONObject(value);
			} catch (Exception e) {
                setError(HttpHelper.PROTOCOL_EXCEPTION, "网络状态出错");
			}
        } else {
            setError(HttpHelper.PROTOCOL_EXCEPTION, String.format("网络错误%d", code));
        }
    }

    /**
     * 返回请求的 JSONObject
     *
     * @return JSONObject
     */
    public JSONObject getJson() {
        return json;
    }
}
