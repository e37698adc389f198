/*
 * Parcelable Gson model of a group member holding only an id; it writes and reads that one string
 * so a group's member list can be parcelled along with the group.
 */
package com.os.goraid.responsemodel.grouplist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A group member; Parcelable so it travels inside Datum.
 */
public class User implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;

    public User() {
    }

    /**
     * Reads the one string writeToParcel wrote; any new field must be added to both, in the same
     * order.
     */
    protected User(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    /**
     * Datum's createTypedArrayList uses this to rebuild each member.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
