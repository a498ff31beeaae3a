/*
 * Gson model of the unread-notifications answer, mapping the Code, Message, Description and Result
 * keys onto four fields, each read back by a plain getter.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unread messages answer: Result carries the count as text.
 */
public class GetUnreadNotificationsResponse {
    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Result")
    @Expose
    private String result;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The count stays a string, so a caller that needs a number must parse it; a missing Result
     * gives null.
     */
    public String getResult() {
        return result;
    }
}
