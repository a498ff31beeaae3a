/*
 * Keeps the login response and ShipmoneySettings in memory, and each setter also writes the value
 * to MenuSharedPref or SettingsSharedPref. When a field is null, its getter falls back to that
 * stored copy. The static instance is assigned only in onCreate, so it is null until the platform
 * creates the Application.
 */
package lannero.mscp4e.utils;

import android.app.Application;
import android.util.Log;

import lannero.mscp4e.models.LoginResponse;
import lannero.mscp4e.models.MenuSharedPref;
import lannero.mscp4e.models.SettingsSharedPref;
import lannero.mscp4e.models.ShipmoneySettings;

public class P4eoGlobal extends Application {

    public static P4eoGlobal instance;
    public P4eoGlobal() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    ShipmoneySettings shipmoneySettings;
    LoginResponse loginResponse;

    /**
     * A loaded fallback is returned without being kept in the field, so each call made while the
     * field is null reads the store again.
     */
    public LoginResponse getLoginResponse() {
        if (null != loginResponse)
        {
            Log.d("OBJ_","loginResponse c'è");
            return loginResponse;
        }
        else
            return new MenuSharedPref(getApplicationContext()).load();
    }

    public ShipmoneySettings getShipmoneySettings() {
        if (null != shipmoneySettings)
        {
            return shipmoneySettings;
        }
        else
            return new SettingsSharedPref(getApplicationContext()).getShipmoneySettings();
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        new MenuSharedPref(getApplicationContext()).save(loginResponse);
    }

    public void setShipmoneySettings(ShipmoneySettings shipmoneySettings) {
        this.shipmoneySettings = shipmoneySettings;
        new SettingsSharedPref(getApplicationContext()).setShipmoneySettings(shipmoneySettings);
    }
}
