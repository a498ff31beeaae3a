/*
 * Represents one menu category, with its order value and child items, as found in the login
 * reply's "Menu" list. Identity is category plus categoryOrder. Children play no part in equals or
 * hashCode, so two items with the same category and order but different children are equal.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class P4eoMenuItem {
    @SerializedName("Category")
    @Expose
    private String category;

    /**
     * Kept as a String, so any ordering on it compares text, where "10" sorts before "9".
     */
    @SerializedName("CategoryOrder")
    @Expose
    private String categoryOrder;

    @SerializedName("Children")
    @Expose
    private ArrayList<ChildItem> children;

    public String getCategory() {
        return category;
    }

    public String getCategoryOrder() {
        return categoryOrder;
    }

    /**
     * Raw list whose elements are ChildItem, as the field declares.
     */
    public ArrayList getChildren() {
        return children;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryOrder(String categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof P4eoMenuItem)) return false;

        P4eoMenuItem item = (P4eoMenuItem) o;

        // category is dereferenced with no null check, so equals and hashCode both expect it to be
        // set. categoryOrder may be null, and a null matches only another null.
        if (!category.equals(item.category)) return false;
        return (categoryOrder != null) ? categoryOrder.equals(item.categoryOrder) : item.categoryOrder == null;

    }

    @Override
    public int hashCode() {
        int result = category.hashCode();
        // A null categoryOrder adds 0, in line with equals treating two nulls as equal.
        result = 31 * result + (categoryOrder != null ? categoryOrder.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "P4eoMenuItem{" +
                "Category='" + category + '\'' +
                ", CategoryOrder='" + categoryOrder + '\'' +
                ", Children=" + children +
                '}';
    }
}
