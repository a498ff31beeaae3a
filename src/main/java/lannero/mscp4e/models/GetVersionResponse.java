/*
 * Gson model of the version-check answer: seven JSON keys fill seven fields, and the getters
 * return them unchanged. Nothing is checked or converted here, so every decision about the version
 * or the link is left to the caller.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of p4eo-update. Serializable, because Dashboard hands it to UpdateAppActivity as an
 * intent extra.
 */
public class GetVersionResponse implements Serializable {

    /**
     * A long here, unlike the String Code that EvaluationResponse keeps.
     */
    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Version")
    @Expose
    private String version;

    @SerializedName("Description")
    @Expose
    private String description;

    /**
     * An int flag rather than a boolean; when the key is absent it stays 0, the default for an
     * unset primitive.
     */
    @SerializedName("ShowUpdate")
    @Expose
    private int showUpdate;

    @SerializedName("LinkDownload")
    @Expose
    private String linkDownload;

    @SerializedName("NewFeatures")
    @Expose
    private String newFeatures;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public int getShowUpdate() {
        return showUpdate;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public String getNewFeatures() {
        return newFeatures;
    }

    /**
     * NewFeatures is the one field left out of this text.
     */
    @Override
    public String toString() {
        return "GetVersionResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", Version='" + version + '\'' +
                ", Description='" + description + '\'' +
                ", ShowUpdate=" + showUpdate +
                ", LinkDownload='" + linkDownload + '\'' +
                '}';
    }
}
