/*
 * Wraps a personal data reply: photo, registry, contact and account as strings, a status code and
 * message, and a list of SectionItem. Only toString reads the fields.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PersonalDataResponse {

    @SerializedName("Photo")
    private String photo;

    @SerializedName("Registry")
    @Expose
    private String registry;

    @SerializedName("Contact")
    @Expose
    private String contact;

    @SerializedName("Account")
    @Expose
    private String account;

    @SerializedName("Code")
    private long code;

    @SerializedName("Message")
    private String message;

    /**
     * Filled from "Result" as SectionItem elements; it stays null if the key is missing.
     */
    @SerializedName("Result")
    @Expose
    private ArrayList<SectionItem> residenceItems;

    @Override
    public String toString() {
        return "PersonalDataResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", photo='" + photo + '\'' +
                ", registry='" + registry + '\'' +
                ", contact='" + contact + '\'' +
                ", account='" + account + '\'' +
                ", residenceItems=" + residenceItems +
                '}';
    }
}
