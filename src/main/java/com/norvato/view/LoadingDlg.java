package com.norvato.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norvato.R;

/**
 * 加载中对话框: a spinning ProgressBar in the middle; back does not close it unless the caller
 * calls setCancelable(true).
 */
public class LoadingDlg extends Dialog {

    public LoadingDlg(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setCancelable(false);
    }

    public static LoadingDlg show(Context context) {
        LoadingDlg dlg = new LoadingDlg(context);
        dlg.show();
        return dlg;
    }
}
