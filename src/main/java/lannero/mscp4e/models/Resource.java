/*
 * Describes one resource entry: title, description, an int image value, a URL and an order. It is
 * Serializable, so Java serialization can write it whole. The two-argument constructor fills
 * description and url with "" rather than null. Neither constructor sets order, so it stays 0
 * until setOrder, and toString leaves it out.
 */
package lannero.mscp4e.models;

import java.io.Serializable;

public class Resource implements Serializable {
    private String title;
    private String description;
    private int order;
    private int image;
    private String url;

    public Resource(String title, String description, int image, String url) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.url = url;
    }

    public Resource(String title, int image) {
        this.title = title;
        this.description = "";
        this.image = image;
        this.url = "";
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image=" + image +
                ", url='" + url + '\'' +
                '}';
    }
}
