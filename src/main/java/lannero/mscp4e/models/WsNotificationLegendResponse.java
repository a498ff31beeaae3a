/*
 * Carries the NotificationLegendResponse that Gson reads from the Response key; getResponse
 * returns it unchanged, or null if absent.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsNotificationLegendResponse {

    @SerializedName("Response")
    @Expose
    private NotificationLegendResponse response;

    public WsNotificationLegendResponse() {

    }

    public NotificationLegendResponse getResponse() {
        return response;
    }
}
