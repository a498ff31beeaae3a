/*
 * Wraps the NotificationDetailResponse parsed from the Response key. toString embeds its string
 * form through concatenation, so a missing response prints as null instead of throwing.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsNotificationDetailResponse {

    @SerializedName("Response")
    @Expose
    private NotificationDetailResponse response;

    public WsNotificationDetailResponse() {

    }

    public NotificationDetailResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "WsNotificationDetailResponse{" +
                "notificationDetailResponse=" + response +
                '}';
    }
}
