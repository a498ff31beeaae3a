package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * Payslip envelope with status code, message and the payslip list.
 */
public class PayslipResponse {

    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    @c_2("Result")
    @a_2
    private ArrayList<PayslipResult> result;

    public long getCode() {
        return code;
    }

    /**
     * Raw list whose elements are PayslipResult.
     */
    public ArrayList getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayslipResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}
