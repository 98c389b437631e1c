package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.os.AsyncTask;

/**
 * An AsyncTask without progress, started with executeOnExecutor.
 */
public abstract class CompatibilityAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
