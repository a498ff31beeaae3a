/*
 * Wraps a reply whose "Result" is a list of Type entries, next to a status code and message.
 * result lacks @Expose, so a Gson limited to exposed fields leaves it null.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationLegendResponse {

    @Expose
    @SerializedName("Code")
    private long code;

    @Expose
    @SerializedName("Message")
    private String message;

    @SerializedName("Result")
    private ArrayList<Type> result;

    public long getCode() {
        return code;
    }

    public ArrayList getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
