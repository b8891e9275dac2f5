/*
 * Wait dialog that back or an outside touch can't dismiss; setText shows a string resource as its
 * message.
 */
package by.evmetia.tsd.ui.global.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Окно ожидания с текстом
 */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setText(int resId) {
        setMessage(getContext().getString(resId));
    }
}
