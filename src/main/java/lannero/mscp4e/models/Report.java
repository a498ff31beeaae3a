package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

public class Report {

    @c_2 ("reportUrl")
    @a_2
    private String reportUrl;

    @c_2 ("aParameters")
    @a_2
    private ArrayList<PkIpmData> parameters;

    /**
     * The raw list is stored as given, without copying or checks. Its elements are expected to be
     * PkIpmData.
     */
    public Report(String reportUrl, ArrayList parameters) {
        this.reportUrl = reportUrl;
        this.parameters = parameters;
    }
}
