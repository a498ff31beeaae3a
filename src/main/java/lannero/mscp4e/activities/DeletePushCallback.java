package lannero.mscp4e.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import lannero.mscp4e.models.ValueResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeletePushCallback implements Callback<ValueResponse>
{
	final DashboardActivity dashboard;

	DeletePushCallback(DashboardActivity dashboard)
	{
		this.dashboard = dashboard;
	}

	@Override
	public void onResponse(Call<ValueResponse> call, Response<ValueResponse> response)
	{
		ValueResponse wrapper = response.body();

		if (wrapper != null)
		{
			Log.d("WS_RESPONSE", wrapper.toString());

			if (wrapper.getCode() == 0)
			{
				SharedPreferences.Editor userDetails = dashboard.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).edit();
				userDetails.putString("notif_allowed", "notification_ko");
				userDetails.commit();
			}
		}
	}

	@Override
	public void onFailure(Call<ValueResponse> call, Throwable t)
	{
		call.cancel();
	}
}
