package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * Every part is a String. postCode and number keep leading zeros and values like "12B".
 */
public class Residence {
    /*dati di residenza dell'utente*/
    @c_2("Country")
    @a_2
    private String country;

    @c_2("StateRegion")
    @a_2
    private String stateRegion;

    @c_2("PostCode")
    @a_2
    private String postCode;

    @c_2("Municipality")
    @a_2
    private String municipality;

    @c_2("Street")
    @a_2
    private String street;

    @c_2("Number")
    @a_2
    private String number;

    @Override
    public String toString() {
        return "Residence{" +
                "country='" + country + '\'' +
                ", stateRegion='" + stateRegion + '\'' +
                ", postCode='" + postCode + '\'' +
                ", municipality='" + municipality + '\'' +
                ", street='" + street + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
