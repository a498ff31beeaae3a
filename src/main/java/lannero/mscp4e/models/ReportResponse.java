package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * data is held as a plain String and is not decoded here.
 */
public class ReportResponse {

    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    @c_2("data")
    @a_2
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
