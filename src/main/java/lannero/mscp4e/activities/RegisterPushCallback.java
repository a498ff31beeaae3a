package lannero.mscp4e.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import lannero.mscp4e.models.ValueResponse;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterPushCallback implements Callback<ValueResponse>
{
	final DashboardActivity dashboard;

	RegisterPushCallback(DashboardActivity dashboard)
	{
		this.dashboard = dashboard;
	}

	@Override
	public void onResponse(Call<ValueResponse> call, Response<ValueResponse> response)
	{
		ValueResponse valueResponse = response.body();

		if (valueResponse != null)
		{
			Log.d("WS_RESPONSE", valueResponse.toString());

			if (valueResponse.getCode() == 0)
			{
				SharedPreferences userDetails = dashboard.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = userDetails.edit();
				editor.putString("notif_allowed", "notification_ok");
				editor.commit();
				dashboard.startRegistrationService();
				AppHelper.openAppSettings(dashboard.getApplicationContext());
			}
		}
	}

	@Override
	public void onFailure(Call<ValueResponse> call, Throwable t)
	{
		call.cancel();
	}
}
