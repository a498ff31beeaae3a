/*
 * Wraps a notification detail reply: a status code and message, alongside the nested
 * MessageDetailResponse under "Result", which Gson builds recursively. When their keys are absent,
 * code stays 0 and result stays null.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationDetailResponse {
    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Result")
    @Expose
    private MessageDetailResponse result;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MessageDetailResponse getResult() {
        return result;
    }

    @Override
    public String toString() {
        // The nested result prints through its own toString.
        return "NotificationDetailResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", messageDetailResponse=" + result +
                '}';
    }
}
