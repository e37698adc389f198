package com.os.goraid.tempmodel;

import java.io.Serializable;

/**
 * The chat partner handed to ChatActivity under Constant.BUDDY. Serializable only, so putExtra is
 * not ambiguous.
 */
public class ChatBuddyDetail implements Serializable {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
