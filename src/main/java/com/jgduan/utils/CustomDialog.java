package com.jgduan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galvirel.futuresnews.R;

/**
 * A dialog showing the given layout, whose confirm_btn and cancel_btn buttons are reported to
 * the CustomDialogListener. The listener decides whether to dismiss the dialog.
 */
public class CustomDialog extends Dialog {

    public interface CustomDialogListener {
        void onYesButtonClicked();

        void onNoButtonClicked();
    }

    private CustomDialogListener listener;

    public CustomDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesButtonClicked();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoButtonClicked();
            }
        });
    }

    public void setCustonDialogListener(CustomDialogListener listener) {
        this.listener = listener;
    }
}
