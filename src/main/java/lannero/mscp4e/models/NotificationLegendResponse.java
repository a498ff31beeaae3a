package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * Legend envelope. getResult returns the raw list, whose elements must be cast to Type.
 */
public class NotificationLegendResponse {

    @a_2
    @c_2("Code")
    private long code;

    @a_2
    @c_2("Message")
    private String message;

    @c_2("Result")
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
