package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildItem {
    @SerializedName("Section")
    @Expose
    private String section;

    @SerializedName("RegistryIcon")
    @Expose
    private String registryIcon;

    public String getSection() {
        return section;
    }

    public String getRegistryIcon() {
        return registryIcon;
    }
}
