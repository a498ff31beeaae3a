package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of p4eo-device-push: serialized as {"deviceType", "employeeId", "deviceId"}, in the style of
 * the other request bodies.
 */
public class EmployeePush {

    @SerializedName("deviceType")
    @Expose
    private String deviceType;

    @SerializedName("employeeId")
    @Expose
    private String employeeId;

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "EmployeePush{" +
                "deviceType='" + deviceType + '\'' +
                ", employeeId='" + employeeId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
