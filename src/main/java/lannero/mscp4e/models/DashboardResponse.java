package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "Response" object of WsDashboardResponse. Only its text form is ever used.
 */
public class DashboardResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @Override
    public String toString() {
        return "DashboardResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
