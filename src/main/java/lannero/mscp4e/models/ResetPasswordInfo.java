package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * Password reset request. newPassword and confirmPassword are separate fields.
 */
public class ResetPasswordInfo {

    @c_2("employeePin")
    @a_2
    private String employeePin;

    @c_2("birthDate")
    @a_2
    private String birthDate;

    @c_2("newPassword")
    @a_2
    private String newPassword;

    @c_2("confirmPassword")
    @a_2
    private String confirmPassword;

    public ResetPasswordInfo(String employeePin, String birthDate, String newPassword, String confirmPassword, int x) {
        this.employeePin = employeePin;
        this.birthDate = birthDate;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    /**
     * Takes birthDate first, then employeePin, unlike the other constructors. confirmPassword is
     * set to newPassword, so both carry the same value.
     */
    public ResetPasswordInfo(String birthDate, String employeePin, String newPassword ) {
        this.birthDate = birthDate;
        this.newPassword = newPassword;
        this.confirmPassword = newPassword;
    }

    public ResetPasswordInfo(String employeeId, String employeePin, String birthDate, String newPassword, String confirmPassword) {
        this.employeePin = employeePin;
        this.birthDate = birthDate;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
