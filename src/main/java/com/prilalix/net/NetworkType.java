/*
 * Network kinds from getNetworkType; only CMWAP makes send use a proxy.
 */
package com.prilalix.net;

public enum NetworkType
{
	CMWAP,
	CMNET,
	Unknow;
}
