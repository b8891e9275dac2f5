/*
 * Declares a Retrofit endpoint that posts marking labels to labels/info with an authorization
 * header and returns their statuses.
 */
package by.api.marking.ez.api;

import by.api.marking.ez.api.model.LotsRequest;
import by.api.marking.ez.api.model.LotsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LotsService {

    @POST("labels/info")
    Call<LotsResponse> lotsInfo(@Header("Authorization") String authorization, @Body LotsRequest request);
}
