package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * registry, contact and account are Strings, not Registry objects. Result fills residenceItems, a
 * list of SectionItem. No getters are declared.
 */
public class PersonalDataResponse {

    @c_2("Photo")
    private String photo;

    @c_2("Registry")
    @a_2
    private String registry;

    @c_2("Contact")
    @a_2
    private String contact;

    @c_2("Account")
    @a_2
    private String account;

    @c_2("Code")
    private long code;

    @c_2("Message")
    private String message;

    @c_2("Result")
    @a_2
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
