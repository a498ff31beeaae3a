/*
 * Holds a phone number split into an international code and the number itself, both strings read
 * by Gson. There are no getters, only toString.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfessionalMobile {

    @SerializedName("InternationalCode")
    @Expose
    private String internationalCode;

    @SerializedName("Number")
    @Expose
    private String number;

    @Override
    public String toString() {
        return "ProfessionalMobile{" +
                "internationalCode='" + internationalCode + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
