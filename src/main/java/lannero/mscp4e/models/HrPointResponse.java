/*
 * Gson model of the HR point answer, mapping the Code, Message, EmployeePin and MscCode keys onto
 * four fields with plain getters.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * HR point answer: the employee PIN and the code shown as a barcode.
 */
public class HrPointResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("EmployeePin")
    @Expose
    private String employeePin;

    /**
     * No length or format is checked; whatever text the server sends is returned as it is.
     */
    @SerializedName("MscCode")
    @Expose
    private String mscCode;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getEmployeePin() {
        return employeePin;
    }

    public String getMscCode() {
        return mscCode;
    }
}
