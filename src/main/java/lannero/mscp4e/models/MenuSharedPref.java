/*
 * Keeps one LoginResponse as a JSON string under the key "p4eo-menu" in the private "menu"
 * preferences file and rebuilds it with Gson on load; each save overwrites the previous one.
 */
package lannero.mscp4e.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class MenuSharedPref {
    final Context context;
    final SharedPreferences preferences;

    public LoginResponse load() {
        return (new Gson()).fromJson(preferences.getString("p4eo-menu", ""), LoginResponse.class);
    }

    public void save(LoginResponse loginResponse) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("p4eo-menu", (new Gson()).toJson(loginResponse));
        // commit writes synchronously before it returns, so a load right after sees the new value.
        editor.commit();
    }

    public MenuSharedPref(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("menu", Context.MODE_PRIVATE);
    }
}
