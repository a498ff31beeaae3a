package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * Status envelope: code and message, plus a single MessageDetailResponse in result. result is null
 * when absent, so check it before reading the detail.
 */
public class NotificationDetailResponse {
    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    @c_2("Result")
    @a_2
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
        return "NotificationDetailResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", messageDetailResponse=" + result +
                '}';
    }
}
