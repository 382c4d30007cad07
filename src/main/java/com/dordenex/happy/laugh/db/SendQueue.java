/*
 * Holds one queued request: its URL, parameters, send state, id, image and progress text.
 */
package com.dordenex.happy.laugh.db;

import java.util.HashMap;

public class SendQueue
{
	public String url;
	public HashMap<String, String> queueparams;
	public int sendstate;
	public long queueid;
	public String image;
	public String percentag = "0%";
}
