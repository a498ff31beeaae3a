package lannero.mscp4e.models;

import java.util.LinkedHashMap;

/**
 * values is a raw LinkedHashMap, so entries keep insertion order. count is stored separately and
 * is never derived from values.size().
 */
public class Setting {
    String name;
    int count;
    LinkedHashMap values;

    public int getCount() {
        return count;
    }

    public LinkedHashMap getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setValues(LinkedHashMap values) {
        this.values = values;
    }

    public void setName(String name) {
        this.name = name;
    }
}
