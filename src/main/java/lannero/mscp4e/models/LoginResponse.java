/*
 * Holds the login reply that Gson builds from JSON, matching each field to the capitalised key in
 * its @SerializedName. Gson fills the fields by reflection and callers read them through getters;
 * contract has no getter and shows up only in toString. MenuSharedPref writes a whole instance to
 * preferences with a plain Gson and reads it back, so every field, the menu list included,
 * survives that round trip.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResponse {
    @SerializedName("EmployeeId")
    @Expose
    private long employeeId;

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("MscCode")
    @Expose
    private String mscCode;

    @SerializedName("DefaultPassword")
    @Expose
    private String defaultPassword;

    @SerializedName("MscValue")
    @Expose
    private String mscValue;

    @SerializedName("Token")
    @Expose
    private String token;

    @SerializedName("FullName")
    @Expose
    private String fullName;

    @SerializedName("Contract")
    @Expose
    private String contract;

    @SerializedName("Menu")
    @Expose
    private ArrayList<P4eoMenuItem> menu;

    @SerializedName("EmployeeSurvey")
    private Integer employeeSurvey;

    public long getCode() {
        return code;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public Integer getEmployeeSurvey() {
        return employeeSurvey;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the raw list, so callers cast each element to P4eoMenuItem. It is the field itself,
     * so changes made through it change this response.
     */
    public ArrayList getMenu() {
        return menu;
    }

    public String getMessage() {
        return message;
    }

    public String getMscCode() {
        return mscCode;
    }

    public String getMscValue() {
        return mscValue;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // employeeSurvey is the one field this text leaves out.
        return "LoginResponse{" +
                "Token='" + token + '\'' +
                ", EmployeeId=" + employeeId +
                ", Code=" + code +
                ", Message='" + message + '\'' +
                ", MscCode='" + mscCode + '\'' +
                ", DefaultPassword='" + defaultPassword + '\'' +
                ", MscValue='" + mscValue + '\'' +
                ", FullName='" + fullName + '\'' +
                ", Contract='" + contract + '\'' +
                ", menu=" + menu +
                '}';
    }
}
