/*
 * Carries one squad's id, name, date-time string and user count, and passes it between Android
 * components as a Parcelable. writeToParcel writes the four fields with writeValue. CREATOR builds
 * an instance with the no-argument constructor and reads the fields back in the same order.
 */
package com.os.goraid.tempmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class Squad implements Parcelable {
    private String squadId;
    private String squadName;
    private String squadDateTime;
    private int users;

    public Squad() {
    }

    public Squad(String squadId, String squadName, String squadDateTime, int users) {
        this.squadId = squadId;
        this.squadName = squadName;
        this.squadDateTime = squadDateTime;
        this.users = users;
    }

    public String getSquadId() {
        return squadId;
    }

    public void setSquadId(String squadId) {
        this.squadId = squadId;
    }

    /**
     * Returns the squadName field, which is the value that setSquadName and the four-argument
     * constructor store.
     */
    public String getGymName() {
        return squadName;
    }

    public void setSquadName(String squadName) {
        this.squadName = squadName;
    }

    public String getSquadDateTime() {
        return squadDateTime;
    }

    public void setSquadDateTime(String squadDateTime) {
        this.squadDateTime = squadDateTime;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(squadId);
        dest.writeValue(squadName);
        dest.writeValue(squadDateTime);
        // The int is autoboxed to an Integer here, so it is tagged as an Integer in the parcel.
        // This is what lets createFromParcel cast it back to Integer and unbox it.
        dest.writeValue(users);
    }

    public static final Parcelable.Creator<Squad> CREATOR = new Parcelable.Creator<Squad>() {
        @Override
        public Squad createFromParcel(Parcel source) {
            Squad instance = new Squad();
            // The read order must match writeToParcel exactly; a mismatch makes these casts throw
            // ClassCastException or puts values in the wrong fields.
            instance.squadId = (String) source.readValue(String.class.getClassLoader());
            instance.squadName = (String) source.readValue(String.class.getClassLoader());
            instance.squadDateTime = (String) source.readValue(String.class.getClassLoader());
            instance.users = (Integer) source.readValue(Integer.class.getClassLoader());
            return instance;
        }

        @Override
        public Squad[] newArray(int size) {
            // Used by the framework to allocate typed arrays; every element starts as null.
            return new Squad[size];
        }

    };


}
