/*
 * Receives successful Responses from RequestThread, on that background thread.
 */
package com.prilalix.net;

public interface ResponseCallback
{
public void onResponse(Response response);
}
