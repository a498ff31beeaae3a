package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One step of the warnings scale: type ("no warning", "first", "second", "third", "dismissal"),
 * the text shown and whether it is the employee's current step.
 */
public class Warning {

    @SerializedName("Type")
    @Expose
    private String type;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Active")
    @Expose
    private boolean active;

    public Warning(String type, String description, boolean active) {
        this.type = type;
        this.description = description;
        this.active = active;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }
}
