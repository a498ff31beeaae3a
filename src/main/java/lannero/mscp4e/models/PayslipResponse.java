/*
 * Wraps a payslip list reply: a status code, a message and the PayslipResult entries under
 * "Result". getResult returns the raw list, so callers cast each element to PayslipResult; the
 * list is null when "Result" is missing.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PayslipResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Result")
    @Expose
    private ArrayList<PayslipResult> result;

    public long getCode() {
        return code;
    }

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
