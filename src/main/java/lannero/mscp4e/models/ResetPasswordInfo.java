/*
 * Request body for a password reset: employee PIN, birth date, new password and confirmation,
 * under lowercase keys. Three constructors fill it. The three-argument form sets confirmPassword
 * to newPassword, so the two always match there.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordInfo {

    @SerializedName("employeePin")
    @Expose
    private String employeePin;

    @SerializedName("birthDate")
    @Expose
    private String birthDate;

    @SerializedName("newPassword")
    @Expose
    private String newPassword;

    @SerializedName("confirmPassword")
    @Expose
    private String confirmPassword;

    public ResetPasswordInfo(String employeePin, String birthDate, String newPassword, String confirmPassword, int resetMode) {
        this.employeePin = employeePin;
        this.birthDate = birthDate;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    /**
     * Takes birthDate before employeePin, the reverse of the other constructors. Passing them in
     * the other order swaps the two values in the request.
     */
    public ResetPasswordInfo(String birthDate, String employeePin, String newPassword ) {
        this.birthDate = birthDate;
        this.employeePin = employeePin;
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
