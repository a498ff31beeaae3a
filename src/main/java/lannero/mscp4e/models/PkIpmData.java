/*
 * Carries one value that Gson writes under the key "PkIPM", set only by the constructor.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.SerializedName;

public class PkIpmData {

    @SerializedName("PkIPM")
    private String pkIpm;

    public PkIpmData(String pkIpm) {
        this.pkIpm = pkIpm;
    }
}
