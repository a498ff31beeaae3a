/*
 * Holds a name, birth date, citizenship and mother tongue as Gson reads them; Registry uses it for
 * its "PersonalDatails" object. There are no getters, so the values are reachable only through
 * toString.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonalData {

    @SerializedName("Name")
    @Expose
    private String name;

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("BirthDate")
    @Expose
    private String birthDate;

    @SerializedName("CitizenShip") // cittadinanza
    @Expose
    private String citizenShip;

    @SerializedName("MotherTongue")
    @Expose
    private String motherTongue;

    @Override
    public String toString() {
        return "PersonalData{" +
                "name='" + name + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", citizenShip='" + citizenShip + '\'' +
                ", motherTongue='" + motherTongue + '\'' +
                '}';
    }
}
