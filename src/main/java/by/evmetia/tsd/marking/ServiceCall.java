/*
 * Runs one marking-service request off the main thread and returns its outcome on the main thread.
 * execute builds a Retrofit client for the server and lets the request choose the service call. It
 * then runs that call synchronously on a new single-thread executor. A successful body goes to the
 * callback unchanged. An HTTP error or a failure becomes whatever error builds from the code (or
 * null) and a message.
 */
package by.evmetia.tsd.marking;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Запрос к сервису маркировки по адресу server: выполняется в фоне, ответ передаётся в главном
 * потоке - тело успешного ответа или ошибка (код HTTP или null без связи, текст)
 */
public class ServiceCall {

    public interface Callback {
        void call(Object response);
    }

    public interface Request<S> {
        Call<?> call(S service);
    }

    public static <S> void execute(String server, Class<S> serviceType, Request<S> request,
                                   BiFunction<Integer, String, Object> error, Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Object result;
            try {
                S service = new Retrofit.Builder()
                        .baseUrl(server.endsWith("/") ? server : server + "/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(serviceType);
                Response<?> response = request.call(service).execute();
                // Retrofit gives a null body for a successful response without content, so the
                // callback can receive null.
                result = response.isSuccessful() ? response.body() : error.apply(response.code(), message(response));
            } catch (IOException | RuntimeException e) {
                // This also covers an IOException thrown while message reads the error body, so an
                // HTTP failure can still arrive here with a null code.
                result = error.apply(null, e.getMessage());
            }
            // result is assigned in two branches, so it is not effectively final; this copy is
            // what the posted lambda can capture.
            Object answer = result;
            handler.post(() -> callback.call(answer));
        });
        // Shutdown lets the single submitted task finish, and then the thread ends instead of
        // lingering.
        executor.shutdown();
    }

    // текст ошибки: поле message ответа в JSON, иначе весь ответ
    private static String message(Response<?> response) throws IOException {
        // For the error body {"message":"Not found"} the result is Not found. A body that is not
        // JSON, or has no message field, throws inside the try; the raw body is then used, or the
        // HTTP reason phrase if the body is empty.
        String body = response.errorBody() == null ? "" : response.errorBody().string();
        try {
            return JsonParser.parseString(body).getAsJsonObject().get("message").getAsString();
        } catch (RuntimeException e) {
            return body.isEmpty() ? response.message() : body;
        }
    }
}
