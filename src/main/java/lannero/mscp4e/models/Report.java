/*
 * Request body naming a report by URL, with a list of PkIpmData parameters under "aParameters".
 * The constructor stores the raw list as given, so its elements should be PkIpmData for the JSON
 * to match.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Report {

    @SerializedName("reportUrl")
    @Expose
    private String reportUrl;

    @SerializedName("aParameters")
    @Expose
    private ArrayList<PkIpmData> parameters;

    public Report(String reportUrl, ArrayList parameters) {
        this.reportUrl = reportUrl;
        this.parameters = parameters;
    }
}
