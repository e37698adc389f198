/*
 * Gson model of one joined group: id, title, description, icon, its member list and an unread
 * count. Parcelling writes and reads six values in a single order, with members going through
 * User's own Parcelable code. The unread count has a setter, so it can change after
 * deserialization and is carried along when the object is parcelled.
 */
package com.os.goraid.responsemodel.grouplist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A joined group with its members. Parcelable (and not Serializable) so it goes to
 * GlobalChatActivity as an Intent extra.
 */
public class Datum implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("group_icon")
    @Expose
    private String groupIcon;
    /**
     * Each User must stay Parcelable, since writeTypedList and createTypedArrayList call its
     * writeToParcel and CREATOR.
     */
    @SerializedName("users")
    @Expose
    private List<User> users;
    /**
     * Filled on the client from Firebase.
     */
    @SerializedName("unread_count")
    @Expose
    private int unreadCount;

    public Datum() {
    }

    /**
     * Mirrors writeToParcel step for step; a mismatch would read one field's bytes as another's
     * and corrupt every later value.
     */
    protected Datum(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        groupIcon = in.readString();
        // Rebuilds each member with User.CREATOR.
        users = in.createTypedArrayList(User.CREATOR);
        unreadCount = in.readInt();
    }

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

    public List<User> getUsers() {
        return users;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * The only setter; a later parcel carries the updated value.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Datum(Parcel). A null users list comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(groupIcon);
        dest.writeTypedList(users);
        dest.writeInt(unreadCount);
    }

    /**
     * Android finds this field by name when reading a Datum from an Intent extra; it calls the
     * Parcel constructor.
     */
    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };
}
