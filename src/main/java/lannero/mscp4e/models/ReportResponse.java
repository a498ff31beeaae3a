/*
 * Reply to a report request: a status code, a message and a data string, read through getters
 * only.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    /**
     * The key is lowercase "data", unlike "Code" and "Message".
     */
    @SerializedName("data")
    @Expose
    private String data;

    public long getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
