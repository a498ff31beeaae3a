/*
 * Describes one payslip as the server sends it. Every field is a String, including year, month and
 * number, so no numeric parsing happens here. Gson fills it from the capitalised keys, and it
 * exposes only getters, so it does not change after parsing.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayslipResult {

    @SerializedName("Ship")
    @Expose
    private String ship;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Year")
    @Expose
    private String year;

    @SerializedName("Month")
    @Expose
    private String month;

    @SerializedName("Number")
    @Expose
    private String number;

    /**
     * Maps "PkPaySlip"; toString prints it under the label pkpayslip.
     */
    @SerializedName("PkPaySlip")
    @Expose
    private String pkPaySlip;

    @SerializedName("Document")
    @Expose
    private String document;

    public String getDocument() {
        return document;
    }

    public String getMonth() {
        return month;
    }

    public String getNumber() {
        return number;
    }

    public String getPkPaySlip() {
        return pkPaySlip;
    }

    public String getShip() {
        return ship;
    }

    public String getDescription() {
        return description;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        // Prints description under the label shipdescription and ship separately near the end, so
        // the labels do not match the field names one to one.
        return "PayslipResult{" +
                "shipdescription='" + description + '\'' +
                ", year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", number='" + number + '\'' +
                ", pkpayslip='" + pkPaySlip + '\'' +
                ", ship='" + ship + '\'' +
                ", document='" + document + '\'' +
                '}';
    }
}
