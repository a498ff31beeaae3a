/*
 * Receives the result of a usage-statistics post and only logs it; a failure just cancels the
 * call. Each constructor stores one caller and sets the other field to null.
 */
package lannero.mscp4e.activities;

import android.util.Log;

import lannero.mscp4e.models.WsValueResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StatisticsCallback implements Callback<WsValueResponse> {
    final ResourcesCallback resourcesCallback;
    final PreloginActivity activity;

    StatisticsCallback(ResourcesCallback resourcesCallback) {
        this.resourcesCallback = resourcesCallback;
        this.activity = null;
    }

    StatisticsCallback(final PreloginActivity activity) {
        this.resourcesCallback = null;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<WsValueResponse> call, Throwable t) {
        call.cancel();
    }

    @Override
    public void onResponse(Call<WsValueResponse> call, Response<WsValueResponse> response) {
        // A missing body or inner response produces no log line.
        final WsValueResponse wsValueResponse = response.body();
        if(wsValueResponse != null && wsValueResponse.getResponse() != null) {
            Log.d("RESPONSE_STAT", wsValueResponse.getResponse().toString());
        }
    }
}
