package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * All fields are Strings, including year, month and number. They compare as text: "10" sorts
 * before "9", and "03" differs from "3". Convert them before numeric sorting.
 */
public class PayslipResult {

    @c_2("Ship")
    @a_2
    private String ship;

    @c_2("Description")
    @a_2
    private String description;

    @c_2("Year")
    @a_2
    private String year;

    @c_2("Month")
    @a_2
    private String month;

    @c_2("Number")
    @a_2
    private String number;

    @c_2("PkPaySlip")
    @a_2
    private String pkPaySlip;

    @c_2("Document")
    @a_2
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

    /**
     * The description field is printed under the label "shipdescription".
     */
    @Override
    public String toString() {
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
