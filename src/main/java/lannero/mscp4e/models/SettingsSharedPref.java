/*
 * Saves and loads one ShipmoneySettings object as JSON text under the key shipmoneysettings in the
 * private preference file named settings. The constructor opens that file once, and the getter and
 * setter share it.
 */
package lannero.mscp4e.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SettingsSharedPref {

    final Context context;
    final SharedPreferences preferences;

    public ShipmoneySettings getShipmoneySettings() {
        Gson gson = new Gson();
        // Returns null when nothing has been stored yet.

        String json = preferences.getString("shipmoneysettings", "");
        return gson.fromJson(json, ShipmoneySettings.class);
    }

    public void setShipmoneySettings(ShipmoneySettings shipmoneySettings) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shipmoneysettings", new Gson().toJson(shipmoneySettings));
        // commit writes to disk before returning and blocks the calling thread until then.
        editor.commit();

    }

    public SettingsSharedPref(final Context context) {

        this.context = context;
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
