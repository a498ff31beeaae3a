/*
 * Holds one country's postal code rule: a display format and a regex, set through setters and read
 * back through getters. country has a setter but no getter and shows up only in toString. The
 * class is Serializable, and with no Gson annotations any JSON mapping uses the field names.
 */
package lannero.mscp4e.models;

import java.io.Serializable;

public class PostalCodeCheck implements Serializable {
    private String country;
    private String format;
    private String regex;

    public String getFormat() {
        return format;
    }

    public String getRegex() {
        return regex;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }


    @Override
    public String toString() {
        return "PostalCodeCheck{" +
                "country='" + country + '\'' +
                ", format='" + format + '\'' +
                ", regex='" + regex + '\'' +
                '}';
    }
}
