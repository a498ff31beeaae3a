/*
 * Holds the employee id and two flag strings that SettingsSharedPref stores as JSON and reads
 * back. That store uses a plain Gson, which ignores @Expose, so the JSON keys come from
 * @SerializedName: employeeId, abs and am.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShipmoneySettings {
    @SerializedName("employeeId")
    @Expose
    private String employeeId;
    @SerializedName("abs")
    @Expose
    private String allowBalanceServices;
    @SerializedName("am")
    @Expose
    private String allowNotification;

    public String getAllowBalanceServices() {
        return allowBalanceServices;
    }

    public String getAllowNotification() {
        return allowNotification;
    }

    public void setAllowBalanceServices(String allowBalanceServices) {
        this.allowBalanceServices = allowBalanceServices;
    }

    public void setAllowNotification(String allowNotification) {
        this.allowNotification = allowNotification;
    }

    /**
     * employeeId has a setter but no getter, so it leaves the object only through serialization
     * and toString.
     */
    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    @Override
    public String toString() {
        return "ShipmoneySettings{" +
                "employeeId='" + employeeId + '\'' +
                ", allowBalanceServices='" + allowBalanceServices + '\'' +
                ", allowNotification='" + allowNotification + '\'' +
                '}';
    }
}
