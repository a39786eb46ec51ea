/*
 * AsyncTask that passes its result to one optional callback once background work ends; the
 * callback must be set before then, or the result is not delivered.
 */
package app.util;

import android.os.AsyncTask;

import androidx.annotation.MainThread;

abstract public class CallbackAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private ResultCallback<Result> callback;

    public interface ResultCallback<T> {
        public void onResult(T result);
    }

    public void setCallback(ResultCallback<Result> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onResult(result);
        }
    }

    @MainThread
    public CallbackAsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {
        return (CallbackAsyncTask<Params, Progress, Result>) super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
