package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of emp-pin-request (email, companyCode) and emp-email-validation (employeeCode, user).
 * Fields left unset are null and Gson leaves them out.
 */
public class Employee {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("companyCode")
    @Expose
    private String companyCode;

    @SerializedName("employeeCode")
    @Expose
    private String employeeCode;

    @SerializedName("user")
    @Expose
    private String user;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
