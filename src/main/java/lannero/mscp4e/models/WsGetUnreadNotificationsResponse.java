/*
 * Returns the GetUnreadNotificationsResponse under the Response key; lacking @Expose, it is
 * skipped by a Gson limited to exposed fields.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.SerializedName;

public class WsGetUnreadNotificationsResponse {
    @SerializedName("Response")
    private GetUnreadNotificationsResponse response;

    public GetUnreadNotificationsResponse getResponse() {
        return response;
    }
}
