/*
 * Describes one resource link from the server: an id, name, description, URL, type and an onBoard
 * int, filled by Gson from the capitalised keys. Getters expose name, description, url and
 * onBoard, while pkLink and type show up only in toString. onBoard is a plain int, so a missing
 * key reads as 0.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResourcesInfo {

    @SerializedName("PkLink")
    @Expose
    private long pkLink;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Url")
    @Expose
    private String url;

    @SerializedName("Type")
    @Expose
    private String type;

    @SerializedName("OnBoard")
    @Expose
    private int onBoard;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getOnBoard() {
        return onBoard;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ResourcesInfo{" +
                "pkLink=" + pkLink +
                ", name='" + name + '\'' +
                ", Description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", onBoard=" + onBoard +
                '}';
    }
}
