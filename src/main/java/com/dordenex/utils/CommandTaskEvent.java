/*
 * Runs a BasicUIEvent command off the UI thread. It is built either from an activity, with
 * optional loading-dialog handling, or from a Service, with no UI. The first execute argument
 * carries the command ID as text and the second carries the payload.
 */
package com.dordenex.utils;

import android.app.Service;
import android.content.DialogInterface;

import com.dordenex.happy.laugh.BasicActivity;

/**
 * Asynchronous task with event's Command
 * 后台执行，前显示对话框。
 */
public final class CommandTaskEvent extends CommandTask<Object, Object, Object> {

    BasicUIEvent uiEvent;
    Service service;
    BasicActivity context;
    boolean showDialog;

    public CommandTaskEvent(BasicUIEvent basicUIEvent, BasicActivity context, boolean showDialog) {
        uiEvent = basicUIEvent;
        this.context = context;
        this.showDialog = showDialog;
    }

    /**
     * context stays null here, so onPreExecute shows no dialog and onPostExecute skips the
     * dismissal.
     */
    public CommandTaskEvent(BasicUIEvent basicUIEvent, Service service) {
        uiEvent = basicUIEvent;
        this.service = service;
    }

    @Override
    public Object doInBackground(Object... params) {
        // params[0] must be a decimal string such as "7", which becomes command 7. Anything else
        // throws NumberFormatException.
        uiEvent.execute(Integer.parseInt(params[0].toString()), params[1]);
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (context != null && showDialog) {
            context.loading();
            // A user cancelling the dialog cancels the task with interruption. The isCancelled
            // check avoids cancelling twice.
            context.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isCancelled()) {
                        cancel(true);
                    }
                }
            });
        }
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);
        // The dialog is dismissed even when showDialog was false. A finishing activity is skipped.
        if (context != null && !context.isFinishing()) {
            context.destroyDialog();
        }
    }


}
