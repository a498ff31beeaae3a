/*
 * Describes one category with a name and an int icon value set by the constructors, plus a
 * description and colour code that Gson reads from the Description and Color keys. No method here
 * sets id or nameCode, so they stay 0 and null unless serialization fills them under those Java
 * names. toString prints all six fields.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Type implements Serializable {
    private long id;

    @SerializedName("Description")
    private String description;
    private String name;
    private int iconImage;
    private String nameCode;
    @SerializedName("Color")
    private String colorCode;

    public Type(String name) {
        this.name = name;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getDescription() {
        return description;
    }

    public int getIconImage() {
        return iconImage;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconImage(int iconImage) {
        this.iconImage = iconImage;
    }

    public Type(String name, int iconImage) {
        this.name = name;
        this.iconImage = iconImage;
    }

    public Type() {
    }

    @Override
    public String toString() {
        return "Type{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", iconImage=" + iconImage +
                ", nameCode='" + nameCode + '\'' +
                ", colorCode='" + colorCode + '\'' +
                '}';
    }
}
