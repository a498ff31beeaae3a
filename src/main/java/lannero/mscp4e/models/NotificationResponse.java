package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * Notification list envelope. unreadNotification is an int, so it reads 0 when absent rather than
 * null.
 */
public class NotificationResponse {

    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    @c_2("Description")
    @a_2
    private String description;

    @c_2("UnreadNotification")
    @a_2
    private int unreadNotification;

    @c_2("Result")
    @a_2
    private ArrayList<Message> result;

    @c_2("Items")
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

    /**
     * Raw list whose elements are Message.
     */
    public ArrayList getResult() {
        return result;
    }

    public int getUnreadNotification() {
        return unreadNotification;
    }
}
