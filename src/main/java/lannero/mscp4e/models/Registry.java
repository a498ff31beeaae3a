/*
 * Groups personal details, residence and status, each read from its own nested JSON object into
 * its own class. The "PersonalDatails" key must match the JSON exactly as written.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Registry {

    @SerializedName("PersonalDatails")
    @Expose
    private PersonalData personalData;

    @SerializedName("Residence")
    @Expose
    private Residence residence;

    @SerializedName("Status")
    @Expose
    private Status status;

    @Override
    public String toString() {
        return "Registry{" +
                "personalData=" + personalData +
                ", residence=" + residence +
                ", status=" + status +
                '}';
    }
}
