/*
 * Starts background commands through TaskEventHandler, choosing its constructor by what the caller
 * has: an activity, a fragment's activity, a service, or none of these. Each static addTask turns
 * the command id into a string and passes it with the payload to execute, printing and swallowing
 * any exception. The singleton instance only stores a NewUnReadService reference for other code to
 * fetch; the addTask methods do not use it.
 */
package com.dordenex.utils;

import android.app.Activity;
import android.app.Service;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.NewUnReadService;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;

public class AsyncTaskUtil {
	private static AsyncTaskUtil ins = new AsyncTaskUtil();
	private NewUnReadService unreadService;

	private AsyncTaskUtil() {
	}

	public static AsyncTaskUtil getInstance() {
		if (ins == null)
			ins = new AsyncTaskUtil();
		return ins;
	}

	/**
	 * If building or starting the task throws, a caller that is a BasicActivity also has
	 * destroyDialog called on it.
	 */
	public static void addTask(BasicUIEvent basicUIEvent,
			Activity context, int CommandID, Object obj, boolean showDialog) {
		try {
			TaskEventHandler commandTask = new TaskEventHandler(basicUIEvent,
					context, showDialog);
			// The command id travels as a string, so 12 becomes "12", next to the untouched
			// payload object.
			commandTask.execute("" + CommandID, obj);
		} catch (Exception e) {
			e.printStackTrace();
			if (context != null && context instanceof BasicActivity)
				((BasicActivity) context).destroyDialog();
		}
	}

	public static void addTask(BasicUIEvent basicUIEvent, int CommandID,
			Object obj, boolean showDialog) {
		try {
			TaskEventHandler commandTask = new TaskEventHandler(basicUIEvent,
					showDialog);
			commandTask.execute("" + CommandID, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addTask(BasicUIEvent basicUIEvent,
			BasicFragment fragment, int CommandID, Object obj, boolean showDialog) {
		try {
			// getActivity() runs inside the try, so a failure there is caught and printed like a
			// failure of the task itself.
			TaskEventHandler commandTask = new TaskEventHandler(basicUIEvent,
					fragment.getActivity(), showDialog);
			commandTask.execute("" + CommandID, obj);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("cancel:  success!!");
		}
	}
	
	public static void addTask(BasicUIEvent basicUIEvent,
			Service service, int CommandID, Object obj) {
		try {
			TaskEventHandler commandTask = new TaskEventHandler(basicUIEvent,
					service);
			commandTask.execute("" + CommandID, obj);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("cancel:  success!!");
		}
	}

	public void setUnreadService(NewUnReadService unreadService) {
		this.unreadService = unreadService;
	}

	public NewUnReadService getUnreadService() {
		return unreadService;
	}
}
