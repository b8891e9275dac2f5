/*
 * Fetches label details for a scanned code while a loading dialog is shown. getLabelInfo reads the
 * server, user and password from the shared Opt settings and hands them to DatamarkApi. It then
 * wraps the raw reply in a LabelResult or an ErrorResult for the caller's listener.
 */
package by.evmetia.tsd.datamark;

import android.content.Context;

import by.evviza.api.model.ErrorResponse;
import by.evviza.api.model.LabelResponse;
import by.evmetia.tsd.global.Opt;
import by.evmetia.tsd.ui.global.dialogs.LoadingDialog;

public class Datamark
{
    Context context;
    DatamarkApi api;
    
    public Datamark(Context context)
    {
        this.context = context;
        api = new DatamarkApi();
    }
    
    /**
     * The dialog is dismissed whatever the reply. A reply that is neither a LabelResponse nor an
     * ErrorResponse, such as null, is dropped without calling the listener.
     */
    public void getLabelInfo(String label, OnResultListener listener)
    {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        
        GISMark gisMark = Opt.getInstance().gisMark;
        api.getLabelInfo(gisMark.server, gisMark.user, gisMark.pass, label, object -> {
            
            DatamarkApiResult datamarkApiResult = null;
            
            if (object instanceof LabelResponse)
            {
                LabelResponse labelResponse = (LabelResponse) object;
                datamarkApiResult = new DatamarkApiResult.LabelResult(labelResponse);
                listener.OnResult(datamarkApiResult);
            }
            else if (object instanceof ErrorResponse)
            {
                ErrorResponse errorResponse = (ErrorResponse) object;
                datamarkApiResult = new DatamarkApiResult.ErrorResult(errorResponse);
                listener.OnResult(datamarkApiResult);
            }
            
            loadingDialog.dismiss();
        });
    }
    
    public interface OnResultListener
    {
        void OnResult(DatamarkApiResult datamarkApiResult);
    }
}
