package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of v2/p4eo-authentication: the login ID (sent as "email"), the password and the device and
 * app details, in the style of the other request bodies.
 */
public class Credenziali {

    @SerializedName("email")
    @Expose
    private final String email;

    @SerializedName("password")
    @Expose
    private final String password;

    @SerializedName("deviceId")
    @Expose
    private final String deviceId;

    @SerializedName("deviceType")
    @Expose
    private final String deviceType;

    @SerializedName("appVersion")
    @Expose
    private final String appVersion;

    @SerializedName("osVersion")
    @Expose
    private final String osVersion;

    public Credenziali(String email, String password, String deviceId, String deviceType, String appVersion, String osVersion) {
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
    }
}
