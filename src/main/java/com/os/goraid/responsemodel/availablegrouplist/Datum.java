/*
 * Gson model of one joinable group: id, title, description, icon and a created text, each mapped
 * from a JSON key through @SerializedName and read through getters only.
 */
package com.os.goraid.responsemodel.availablegrouplist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A group the caller can join.
 */
public class Datum {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The Java name differs from the JSON key group_icon; the annotation keeps the mapping, so
     * keep it when renaming the field.
     */
    @SerializedName("group_icon")
    @Expose
    private String groupIcon;
    /**
     * Display text, shown as sent.
     */
    @SerializedName("created")
    @Expose
    private String created;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getCreated() {
        return created;
    }
}
