package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the evaluation acknowledgement, sent as {"employeeAcknowledge"}.
 */
public class EmployeeACK {

    @SerializedName("employeeAcknowledge")
    @Expose
    private final String employeeAcknowledge;

    public EmployeeACK(String employeeAcknowledge) {
        this.employeeAcknowledge = employeeAcknowledge;
    }

    @Override
    public String toString() {
        return "EmployeeACK{" +
                "employeeAcknowledge='" + employeeAcknowledge + '\'' +
                '}';
    }
}
