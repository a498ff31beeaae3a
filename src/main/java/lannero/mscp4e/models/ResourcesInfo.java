package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

/**
 * pkLink and type have no getters. onBoard is an int, so it reads 0 when absent.
 */
public class ResourcesInfo {

    @c_2("PkLink")
    @a_2
    private long pkLink;

    @c_2("Name")
    @a_2
    private String name;

    @c_2("Description")
    @a_2
    private String description;

    @c_2("Url")
    @a_2
    private String url;

    @c_2("Type")
    @a_2
    private String type;

    @c_2("OnBoard")
    @a_2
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
