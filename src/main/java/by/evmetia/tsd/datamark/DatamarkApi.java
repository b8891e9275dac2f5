/*
 * Runs the two-step label lookup against the remote service off the main thread. getLabelInfo
 * starts an AsyncTask that builds a Service for the given server and logs in with auth. Only when
 * that yields an AuthResponse does it pass the token to labels, so the first failure ends the
 * chain. Both steps turn every non-success into an ErrorResponse, and the final object goes to the
 * listener on the main thread.
 */
package by.evmetia.tsd.datamark;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import by.evviza.api.Api;
import by.evviza.api.Service;
import by.evviza.api.model.AuthResponse;
import by.evviza.api.model.ErrorResponse;
import by.evviza.api.model.LabelUuid;
import by.evmetia.tsd.global.Logger;
import by.evmetia.tsd.global.Opt;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class DatamarkApi
{
    org.apache.log4j.Logger logger = Logger.getLogger(getClass());
    
    /**
     * Blocks on the HTTP call, so it must run off the main thread. A 4xx reply is expected to
     * carry a JSON body with an integer error field and a string message field. Other failures
     * keep the HTTP status and its reason text.
     */
    private Object auth(Api api, String user, String pass)
    {
        try
        {
            Response<AuthResponse> response = api.auth(user, pass, true).execute();
            if (response.isSuccessful())
                return response.body();
            else if (response .code() >= 400 && response.code() <= 499) {
                JSONObject errorBody = new JSONObject(response.errorBody().string());
                return new ErrorResponse(errorBody.getInt("error"), errorBody.getString("message"));
            }
            else
                return new ErrorResponse(response.code(), response.message());
        }
        catch (IOException | JSONException e)
        {
            // The code here is the exception's hash code rather than an HTTP status, and the
            // message is the exception's own text.
            return new ErrorResponse(e.hashCode(), e.getMessage());
        }
    }
    
    private Object labels(Api api, String token, String labelId)
    {
        try
        {
            Response response = api.labels(token, new LabelUuid(labelId)).execute();
            logger.info("response.isSuccessful(): " + response.isSuccessful() + ", " + response);
            if (response.isSuccessful())
                return response.body();
            else if (response .code() >= 400 && response.code() <= 499) {
                JSONObject errorBody = new JSONObject(response.errorBody().string());
                return new ErrorResponse(errorBody.getInt("error"), errorBody.getString("message"));
            }
            else
                return new ErrorResponse(response.code(), response.message());
        }
        catch (IOException | JSONException e)
        {
            return new ErrorResponse(e.hashCode(), e.getMessage());
        }
    }
    
    @SuppressLint("StaticFieldLeak")
    void getLabelInfo(String server, String user, String pass, String uuid, OnResponseListener listener)
    {
        class Labels extends AsyncTask<Void, Void, Object>
        {
            @Override
            protected Object doInBackground(Void... voids)
            {
                // The timeout comes from the shared settings, not from the parameters. A new
                // Service and a new client are built for every lookup.
                Api api = new Service(server, Opt.getInstance().gisMark.timeout).getApi();
                
                Object object = auth(api, user, pass);
                logger.info(object);
                if (object instanceof AuthResponse) {
                    AuthResponse authResponse = (AuthResponse)object;
                    object = labels(api, authResponse.token, uuid);
                }
                return object;
            }
            
            @Override
            protected void onPostExecute(Object object)
            {
                // This runs on the main thread, so the listener may update views.
                listener.OnResponse(object);
                super.onPostExecute(object);
            }
        }
        
        Labels labels = new Labels();
        labels.execute();
    }
    
    interface OnResponseListener
    {
        /*
            LabelResponse,
            ErrorResponse
         */
        void OnResponse(Object object);
    }
}
