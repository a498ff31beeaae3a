package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * Login result. The long fields read 0 when absent. employeeSurvey is an Integer, so it can read
 * null.
 */
public class LoginResponse {
    @c_2("EmployeeId")
    @a_2
    private long employeeId;

    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    @c_2("MscCode")
    @a_2
    private String mscCode;

    @c_2("DefaultPassword")
    @a_2
    private String defaultPassword;

    @c_2("MscValue")
    @a_2
    private String mscValue;

    @c_2("Token")
    @a_2
    private String token;

    @c_2("FullName")
    @a_2
    private String fullName;

    @c_2("Contract")
    @a_2
    private String contract;

    @c_2("Menu")
    @a_2
    private ArrayList<P4eoMenuItem> menu;

    /**
     * An Integer rather than an int, so "no value" stays null instead of turning into 0.
     */
    @c_2("EmployeeSurvey")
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
     * Returns the raw list. Its elements are P4eoMenuItem, so callers must cast each one.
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

    /**
     * Prints every field except employeeSurvey.
     */
    @Override
    public String toString() {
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
