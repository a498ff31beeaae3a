/*
 * Wraps a notification list reply: status code, message, description, an unread count, and the
 * Message list under "Result", which Gson fills element by element. getResult returns the raw
 * list, so callers cast each element to Message.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("UnreadNotification")
    @Expose
    private int unreadNotification;

    @SerializedName("Result")
    @Expose
    private ArrayList<Message> result;

    @SerializedName("Items")
    private ArrayList<Type> items;

    public long getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList getResult() {
        return result;
    }

    public int getUnreadNotification() {
        return unreadNotification;
    }
}
