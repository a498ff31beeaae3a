package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * No getters or setters are declared, so the contents are visible only through toString.
 */
public class PersonalData {

    @c_2("Name")
    @a_2
    private String name;

    @c_2("BirthDate")
    @a_2
    private String birthDate;

    @c_2("CitizenShip") // cittadinanza
    @a_2
    private String citizenShip;

    @c_2("MotherTongue")
    @a_2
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
