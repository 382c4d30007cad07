package com.dordenex.utils;

import android.os.AsyncTask;

/**
 * The AsyncTask that TaskEventHandler runs a UI event on.
 */
public abstract class TaskEvent<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
