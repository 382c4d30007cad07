/*
 * Runs a BasicUIEvent's execute call in TaskEvent's background step and, when built with a
 * BasicActivity, shows a loading dialog before the work and dismisses it after. The constructors
 * without an Activity leave context null, so they never show or dismiss a dialog.
 */
package com.dordenex.utils;

import android.app.Activity;
import android.app.Service;

import com.dordenex.happy.laugh.BasicActivity;

/**
 * Runs a UI event in the background, optionally showing a loading dialog
 */
public final class TaskEventHandler extends TaskEvent<Object, Object, Object> {
	private BasicUIEvent uiEvent;
	private boolean showDialog;
	private Activity context;
	
	Service service;

	public TaskEventHandler(BasicUIEvent listener, Activity context,
			boolean showDialog) {
		this.uiEvent = listener;
		this.context = context;
		this.showDialog = showDialog;
	}
	public TaskEventHandler(BasicUIEvent listener, boolean showDialog) {
		this.uiEvent = listener;
		this.showDialog = showDialog;
	}

	public TaskEventHandler(BasicUIEvent listener, Service context) {
		this.uiEvent = listener;
		this.service = context;
	}

	@Override
	public Object doInBackground(Object... params) {
		// params[0] must print as an integer and params[1] must exist, otherwise parseInt or the
		// array index throws.
		uiEvent.execute(Integer.parseInt(params[0].toString()), params[1]);
		return null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		if (this.context != null && showDialog) {
			if (this.context instanceof BasicActivity) {
				((BasicActivity) this.context).loading();
			}
		}
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Dismisses even when showDialog was false, but skips an activity that is already
		// finishing.
		if (this.context != null && !context.isFinishing()) {
			if (this.context instanceof BasicActivity) {
				((BasicActivity)this.context).destroyDialog();
			}
		}

	}

}
