/*
 * Checks marking codes with the A1 service. execute sends the stored request, with basic-auth
 * credentials and the uid, to the server set in Prefs. The callback receives either the response
 * body or an ErrorResponse built from the HTTP code (null without a connection) and the message
 * text. The server address is read at each execute, so a changed setting applies to the next call.
 */
package by.evmetia.tsd.marking.a1;

import android.content.Context;

import by.api.marking.a1.api.LotsService;
import by.api.marking.a1.api.model.ErrorResponse;
import by.api.marking.a1.api.model.LotsRequest;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.marking.ServiceCall;

import okhttp3.Credentials;

/**
 * Сервис A1 (Prefs marking.a1): проверка кодов маркировки. Ответ - LotsResponse или ErrorResponse.
 */
public class LotsApi {

    private final String login;
    private final String password;
    private final String uid;
    private final LotsRequest request;

    public LotsApi(Context context, String login, String password, String uid, LotsRequest request) {
        this.login = login;
        this.password = password;
        this.uid = uid;
        this.request = request;
    }

    public void execute(ServiceCall.Callback callback) {
        ServiceCall.execute(Prefs.getInstance().marking.a1.server, LotsService.class,
                service -> service.check(Credentials.basic(login, password), uid, request),
                ErrorResponse::new, callback);
    }
}
