/*
 * Builds and shows the app's standard dialogs: messages, errors, yes/no questions, scan prompts,
 * text input and the marking-code check. Every builder calls show before returning, so the caller
 * gets a visible dialog it can keep and dismiss later. The int overloads of alert resolve string
 * resources and pass them to the String version. The two lot dialogs format the goods name, code
 * and status, then share one accept/decline dialog.
 */
package by.evmetia.tsd.ui.global.extentions;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.entity.GoodsEntity;

/**
 * Диалоги приложения
 */
public class DialogExtentions {

    /**
     * Receives the dialog whose button was pressed; the platform closes an AlertDialog after its
     * button handler runs.
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialog);
    }

    public interface OnInputListener {
        void onInput(DialogInterface dialog, String text);
    }

    // accepted - нажата кнопка "Принять"
    public interface OnLotListener {
        void onLot(DialogInterface dialog, boolean accepted);
    }

    public static AlertDialog alert(Context context, int message) {
        // Uses the generic alert title and no OK handler.
        return alert(context, R.string.alert, context.getString(message), null);
    }

    public static AlertDialog alert(Context context, int title, int message) {
        return alert(context, title, context.getString(message), null);
    }

    public static AlertDialog alert(Context context, int title, int message, OnClickListener listener) {
        return alert(context, title, context.getString(message), listener);
    }

    // listener - по кнопке OK
    public static AlertDialog alert(Context context, int title, String message, OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // A null listener makes OK just close the dialog.
                    if (listener != null) listener.onClick(dialog);
                })
                .show();
    }

    public static AlertDialog error(Context context, int title, String message) {
        AlertDialog dialog = alert(context, title, message, null);
        // Same as alert with no handler, plus the platform warning icon.
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        return dialog;
    }

    // listener - по кнопке "Да"
    public static AlertDialog question(Context context, int title, int question, OnClickListener listener) {
        // Yes calls listener directly, so unlike alert it must not be null here; No only closes
        // the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(question)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onClick(dialog))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // приглашение сканировать; следующий скан закрывает его
    public static AlertDialog dialogWithScanInvitation(Context context, String text, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(cancelable);
        // When not cancelable, the dialog has no button and back does nothing, so only the caller
        // can dismiss it.
        if (cancelable) builder.setNegativeButton(R.string.cancel, null);
        return builder.show();
    }

    // ввод текста; заголовок по умолчанию - подсказка
    public static AlertDialog dialogWithInputText(Context context, String title, String text, int hint, OnInputListener listener) {
        EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setHint(hint);
        // The given text is prefilled and stays editable; OK passes the field's current text,
        // which may be empty.
        editText.setText(text);
        // A null title falls back to the hint's string.
        return new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(hint))
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onInput(dialog, editText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static AlertDialog dialogWithLotEz(Context context, GoodsEntity goods, by.api.marking.ez.api.model.Lot lot, OnLotListener listener) {
        // A lot without a status shows an empty status text instead of failing.
        String status = lot.getStatus() == null ? "" : lot.getStatus().getMessage();
        return lotDialog(context, context.getString(R.string.lot_status, goods.name, lot.getLabel(), status), listener);
    }

    public static AlertDialog dialogWithLotA1(Context context, GoodsEntity goods, by.api.marking.a1.api.model.Lot lot, OnLotListener listener) {
        String status = lot.getStatus() == null ? "" : lot.getStatus().getNote();
        String text = context.getString(R.string.lot_status, goods.name, lot.getCode(), status);
        // The expiration line is added only when the service sent a date.
        if (lot.getExpirationDate() != null)
            text += "\n" + context.getString(R.string.lot_expiration, lot.getExpirationDate());
        return lotDialog(context, text, listener);
    }

    private static AlertDialog lotDialog(Context context, String text, OnLotListener listener) {
        // Not cancelable, so the user leaves only through Accept or Decline, and listener gets
        // true or false accordingly.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.lot_validation)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> listener.onLot(dialog, true))
                .setNegativeButton(R.string.decline, (dialog, which) -> listener.onLot(dialog, false))
                .show();
    }
}
