/*
 * Reply to a password reset: a status code and a message. code is 0 when the key is absent.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
