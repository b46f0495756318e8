package com.norvato.async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norvato.util.LogUtil;
import com.norvato.view.LoadingDlg;

/**
 * One request to the backend: run() in the background, onCompleteTask() on the main thread with
 * a non-null result, finallyRun() after every outcome. Shows LoadingDlg while it runs when asked.
 */
public abstract class BaseHttpAsyncTask<Params, Progress, Result> {
    private static final String TAG = "BaseHttpAsyncTask";

    private Context mContext;
    private boolean showDialog;
    private Dialog loadingDlg;

    /**
     * AsyncTask.execute is final, so the task is wrapped; its executor runs the tasks in parallel.
     */
    private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            if (showDialog) {
                loadingDlg = LoadingDlg.show(mContext);
            }
        }

        @Override
        protected Result doInBackground(Params... params) {
            try {
                return run(params);
            } catch (Exception e) {
                LogUtil.e(TAG, "request failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            if (loadingDlg != null && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            }
            try {
                // 结果为空时不回调，调用方直接读取result
                if (result != null) {
                    onCompleteTask(result);
                } else {
                    LogUtil.e(TAG, "no result");
                }
            } finally {
                finallyRun();
            }
        }
    };

    /**
     * Shows the loading dialog while the request runs.
     */
    public BaseHttpAsyncTask(Context context) {
        this(context, true);
    }

    public BaseHttpAsyncTask(Context context, boolean showDialog) {
        mContext = context;
        this.showDialog = showDialog;
    }

    /**
     * 后台执行的请求
     */
    protected abstract Result run(Params... params);

    /**
     * Called on the main thread, never with null.
     */
    protected abstract void onCompleteTask(Result result);

    /**
     * Called on the main thread after every outcome, also when run failed.
     */
    protected void finallyRun() {
    }

    public void execute(Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
