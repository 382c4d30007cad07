package com.dordenex.utils;

import android.os.AsyncTask;

/**
 * The app's AsyncTask, for image decoding and other short background work.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
