/*
 * Reads the Code and Message of a server reply; the getters return them as parsed, with code 0 and
 * message null when the keys are absent.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValueResponse {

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

    @Override
    public String toString() {
        return "ValueResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                '}';
    }
}
