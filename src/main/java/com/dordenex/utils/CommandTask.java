package com.dordenex.utils;

import android.os.AsyncTask;

/**
 * The AsyncTask that CommandTaskEvent runs a command on.
 */
public abstract class CommandTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
