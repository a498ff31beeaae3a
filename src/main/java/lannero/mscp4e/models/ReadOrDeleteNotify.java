package lannero.mscp4e.models;

import i2.c_2;

/**
 * Both flags are Strings, not booleans. The no-argument constructor leaves both null.
 */
public class ReadOrDeleteNotify {

    @c_2("delete")
    private String delete;

    @c_2("alreadyRead")
    private String alreadyRead;

    public ReadOrDeleteNotify(String delete, String alreadyRead) {
        this.delete = delete;
        this.alreadyRead = alreadyRead;
    }

    public ReadOrDeleteNotify() {

    }
}
