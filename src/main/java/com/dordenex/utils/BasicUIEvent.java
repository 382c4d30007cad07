/*
 * Callback that receives a command id together with its payload object.
 */
package com.dordenex.utils;

public interface BasicUIEvent {
	public void execute(int commandId, Object obj);
}
