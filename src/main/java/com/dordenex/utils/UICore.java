/*
 * Starts BasicUIEvent commands as CommandTaskEvent tasks, from an activity or from a Service,
 * through static eventTask methods. The command ID is passed as a string and parsed back to an int
 * inside the task.
 */
package com.dordenex.utils;

import android.app.Service;

import com.dordenex.happy.laugh.BasicActivity;

/**
 * Common calling way for eventTask
 */
public class UICore {
    private static UICore ins = new UICore();

    private UICore() {

    }

    /**
     * The instance is created eagerly in the static field, so the null check only matters if that
     * field is ever cleared.
     */
    public static UICore getInstance() {
        if (ins == null) {
            ins = new UICore();
        }
        return ins;
    }

    /**
     * Start a task.
     *
     * @param basicUIEvent
     * @param context
     * @param CommandID
     * @param obj          参数
     */
    public static void eventTask(BasicUIEvent basicUIEvent, BasicActivity context, int CommandID, Object obj, boolean showDialog) {
        try {
            CommandTaskEvent commandTask = new CommandTaskEvent(basicUIEvent, context, showDialog);
            // For example, CommandID 12 is passed as "12" and parsed back to 12 in doInBackground.
            commandTask.execute(new StringBuilder(String.valueOf(CommandID)).toString(), obj);
        } catch (Exception e) {
            // If execute throws, the task never reaches onPostExecute, so the activity's dialog is
            // destroyed here instead.
            e.printStackTrace();
            System.out.println("cancel:  success!!");
            if (context != null)
                context.destroyDialog();
        }
    }

    public static void eventTask(BasicUIEvent basicUIEvent, Service service, int CommandID, Object obj) {
        try {
            // The service variant has no dialog to show or close, so its failure path only logs.
            CommandTaskEvent commandTask = new CommandTaskEvent(basicUIEvent, service);
            commandTask.execute(new StringBuilder(String.valueOf(CommandID)).toString(), obj);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("cancel:  success!!");
        }
    }
}
