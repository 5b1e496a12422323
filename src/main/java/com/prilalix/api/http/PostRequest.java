/*
 * Marks a BaseRequest as a POST whose result is built as a JsonResponse, so a completed call is
 * parsed as a JSON object.
 */
package com.prilalix.api.http;

import android.content.Context;

import com.prilalix.net.BaseRequest;
import com.prilalix.net.Response;

public class PostRequest extends BaseRequest {
    public PostRequest(Context context) {
		super(context);
	}

	@Override
    public Response createResult() {
        return new JsonResponse(this);
    }
    
    @Override
    public String getMethod() {
        return "POST";
    }
}
