/*
 * Holds description, download link and version strings from JSON; with no methods, only
 * reflection-based tools such as Gson can read them.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateAppInfo {
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("LinkDownload")
    @Expose
    private String linkDownload;
    @SerializedName("Version")
    @Expose
    private String version;
}
