/*
 * Declares a Retrofit endpoint that posts a batch of marking codes to codes/check, with an
 * authorization header and a device UID header.
 */
package by.api.marking.a1.api;

import by.api.marking.a1.api.model.LotsRequest;
import by.api.marking.a1.api.model.LotsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LotsService {

    @POST("codes/check")
    Call<LotsResponse> check(@Header("Authorization") String authorization, @Header("X-Device-UID") String uid, @Body LotsRequest request);
}
