/*
 * Holds one selectable choice as a key string, pk, and its description text, with plain getters
 * and setters and a toString that prints both, showing nulls as null.
 */
package lannero.mscp4e.models;

public class SelectItem {
    private String pk;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getPk() {
        return pk;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        return "SelectItem{" +
                "pk='" + pk + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
