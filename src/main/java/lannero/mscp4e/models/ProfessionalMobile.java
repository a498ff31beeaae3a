package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * Both parts are Strings, so leading zeros and a "+" prefix are kept.
 */
public class ProfessionalMobile {

    @c_2("InternationalCode")
    @a_2
    private String internationalCode;

    @c_2("Number")
    @a_2
    private String number;

    @Override
    public String toString() {
        return "ProfessionalMobile{" +
                "internationalCode='" + internationalCode + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
