/*
 * Builds a Retrofit client for one base URL and exposes its Api interface. The same timeout, in
 * milliseconds, applies to connecting, reading and writing, so 5000 gives each phase five seconds.
 * JSON bodies are converted with Gson.
 */
package by.evviza.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Service
{
    Api api = null;
    OkHttpClient okHttpClient;
    String baseUrl;
    int timeout;
    
    public Service(String baseUrl, int timeout)
    {
        okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
        .readTimeout(timeout, TimeUnit.MILLISECONDS)
        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
        .build();
        
        this.baseUrl = baseUrl;
        this.timeout = timeout;
        
        Retrofit retrofitGis = createRetrofit();
        // createRetrofit returns null when Retrofit rejects the base URL. In that case getApi
        // returns null instead of throwing an exception.
        if (retrofitGis != null)
            api = retrofitGis.create(Api.class);
    }
    
    private Retrofit createRetrofit()
    {
        try
        {
            return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build();
            
        } catch (IllegalArgumentException e)
        {
            // invalid base URL: no API available
        }
        
        return null;
    }
    
    public Api getApi()
    {
        return api;
    }
}
