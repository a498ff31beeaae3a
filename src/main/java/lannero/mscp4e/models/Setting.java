package lannero.mscp4e.models;

import java.util.LinkedHashMap;

/**
 * values is a raw LinkedHashMap, so entries keep insertion order. icon is the drawable shown beside
 * the group's name.
 */
public class Setting {
    String name;
    int icon;
    LinkedHashMap values;

    public int getIcon() {
        return icon;
    }

    public LinkedHashMap getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setValues(LinkedHashMap values) {
        this.values = values;
    }

    public void setName(String name) {
        this.name = name;
    }
}
