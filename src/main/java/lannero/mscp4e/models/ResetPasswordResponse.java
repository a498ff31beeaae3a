package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * Carries only code and message. code reads 0 when absent.
 */
public class ResetPasswordResponse {

    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
