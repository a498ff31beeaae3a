/*
 * Carries the ResetPasswordResponse found under the Response key of a reply and returns it through
 * getResponse.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsResetPasswordResponse {
    @SerializedName("Response")
    @Expose
    private ResetPasswordResponse response;

    public WsResetPasswordResponse() {

    }

    public ResetPasswordResponse getResponse() {
        return response;
    }

}
