package com.yz.common.info;

import android.os.AsyncTask;

/** Work done off the main thread, its result handed back on the main thread. */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
