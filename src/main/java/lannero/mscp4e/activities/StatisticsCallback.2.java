package lannero.mscp4e.activities;

import android.util.Log;

import lannero.mscp4e.models.WsValueResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StatisticsCallback implements Callback {
    final PreloginActivity activity;

    StatisticsCallback(final PreloginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        call.cancel();
    }

    @Override
    public void onResponse(final Call call, Response response) {
        WsValueResponse value = (WsValueResponse) response.body();
        if (value != null && value.getResponse() != null) {
            Log.d("RESPONSE_STAT", value.getResponse().toString());
        }
    }
}
