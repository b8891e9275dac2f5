/*
 * Asks the EZ service for the status of marking codes. executeLotsInfo sends the given request,
 * with basic-auth credentials, to the server set in Prefs. The callback receives either the
 * response body or an ErrorResponse built from the HTTP code (null without a connection) and the
 * message. One instance can run several requests with the same login.
 */
package by.evmetia.tsd.marking.ez;

import android.content.Context;

import by.api.marking.ez.api.LotsService;
import by.api.marking.ez.api.model.ErrorResponse;
import by.api.marking.ez.api.model.LotsRequest;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.marking.ServiceCall;

import okhttp3.Credentials;

/**
 * Сервис EZ (Prefs marking.ez): статусы кодов маркировки. Ответ - LotsResponse или ErrorResponse.
 */
public class LotsApi {

    private final String login;
    private final String password;

    public LotsApi(Context context, String login, String password) {
        this.login = login;
        this.password = password;
    }

    public void executeLotsInfo(LotsRequest request, ServiceCall.Callback callback) {
        ServiceCall.execute(Prefs.getInstance().marking.ez.server, LotsService.class,
                service -> service.lotsInfo(Credentials.basic(login, password), request),
                ErrorResponse::new, callback);
    }
}
