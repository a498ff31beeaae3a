package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to the acknowledgement and comment calls.
 */
public class CommentResponse {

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
        return "CommentResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                '}';
    }
}
