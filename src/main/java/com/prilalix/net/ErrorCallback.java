/*
 * A ResponseCallback that RequestThread also calls with responses whose code is nonzero.
 */
package com.prilalix.net;

public interface ErrorCallback extends ResponseCallback
{
public void onError(Response result);
}
