package lannero.mscp4e.activities;

import android.util.Log;

import lannero.mscp4e.models.WsValueResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the statistics request sent when "MSC Connect" is opened. The response is only
 * logged.
 */
class StatisticsCallback implements Callback<WsValueResponse> {
    final ResourcesCallback resourcesCallback;

    StatisticsCallback(ResourcesCallback resourcesCallback) {
        this.resourcesCallback = resourcesCallback;
    }

    @Override
    public void onFailure(Call<WsValueResponse> call, Throwable t) {
        call.cancel();
    }

    @Override
    public void onResponse(Call<WsValueResponse> call, Response<WsValueResponse> response) {
        final WsValueResponse wsValueResponse = response.body();
        // A null body is ignored, and a failure only cancels the call, so neither reaches the
        // user.
        if(wsValueResponse != null) {
            Log.d("RESPONSE_STAT", wsValueResponse.getResponse().toString());
        }
    }
}
