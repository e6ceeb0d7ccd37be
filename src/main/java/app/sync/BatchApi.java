/*
 * Declares the Retrofit POST that uploads one batch as a JSON array body, with fixed Content-Type
 * and Origin headers.
 */
package app.sync;

import com.google.gson.JsonArray;

import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BatchApi {
    @Headers({
            "Content-Type: application/json; charset=UTF-8",
            "Origin: null"
    })
    @POST("/adp/v1/analytics/batch")
    retrofit2.Call<Void> uploadBatch(@retrofit2.http.Body JsonArray batchBody);
}
