package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * Any part may be null, and toString then prints "null" for it.
 */
public class Registry {

    @c_2("PersonalDatails")
    @a_2
    private PersonalData personalData;

    @c_2("Residence")
    @a_2
    private Residence residence;

    @c_2("Status")
    @a_2
    private Status status;

    @Override
    public String toString() {
        return "Registry{" +
                "personalData=" + personalData +
                ", residence=" + residence +
                ", status=" + status +
                '}';
    }
}
