package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * No constructor, getters or setters are declared here.
 */
public class PhotoInfo {
    @c_2("employeeId")
    @a_2
    private String employeeId;

    @c_2("photo")
    @a_2
    private String photo;
}
