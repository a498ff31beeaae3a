package lannero.mscp4e.models;

import java.util.ArrayList;

/**
 * One section of a boarding or disembark pass: blocks of key/value rows and a free text shown
 * under them.
 */
public class BPassInfo {

    private ArrayList items;
    private String description;

    public BPassInfo() {
    }

    /**
     * Raw list whose elements are maps of row key to row value, one map per block.
     */
    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
