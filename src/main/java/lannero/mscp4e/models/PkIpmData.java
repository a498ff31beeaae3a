package lannero.mscp4e.models;

import i2.c_2;

/**
 * Wraps one pkIpm value. Report carries a list of these as its parameters.
 */
public class PkIpmData {

    @c_2("PkIPM")
    private String pkIpm;

    public PkIpmData(String pkIpm) {
        this.pkIpm = pkIpm;
    }
}
