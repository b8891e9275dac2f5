/*
 * Looks up a lot on the terminal server through LotInfoExecutor and shows the outcome. A LotResult
 * gives a dialog with the SKU name, GTIN and serial. Any other result is cast to ErrorResult and
 * shown as an error with its text. callback runs after that dialog is shown, whatever the outcome.
 */
package by.evmetia.tsd.ui.obmen.lsfusion;

import android.content.Context;

import by.evmetia.tsd.R;
import by.evmetia.tsd.ui.global.extentions.DialogExtentions;

/**
 * Информация о лоте с сервера терминалов в диалоге
 */
public class ItemInfoExecutor {

    public interface Callback {
        void call();
    }

    public void execute(Context context, String idLot, String login, Callback callback) {
        new LotInfoExecutor().execute(context, idLot, login, result -> {
            if (result instanceof LotInfoExecutor.Result.LotResult) {
                by.lot.Lots.LotInfo lot = ((LotInfoExecutor.Result.LotResult) result).lot;
                DialogExtentions.alert(context, R.string.lot_info,
                        context.getString(R.string.lot_info_text, lot.nameSku, lot.GTIN, lot.serial), null);
            } else {
                DialogExtentions.error(context, R.string.lot_info, ((LotInfoExecutor.Result.ErrorResult) result).error);
            }
            callback.call();
        });
    }
}
