/*
 * Holds one message entry as two @IdRes-annotated ints and five strings, and lets it cross Android
 * component boundaries as a Parcelable. writeToParcel writes every field with writeValue in a
 * fixed order. CREATOR.createFromParcel starts from the no-argument constructor and assigns the
 * fields directly, reading them in that same order. The getters and setters only read or replace
 * single fields.
 */
package com.os.goraid.tempmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IdRes;

public class GlobalMessage implements Parcelable{
    @IdRes
    private int resIdPokemon;
    @IdRes
    private int resIdEgg;
    private String gymName;
    private String gymDescription;
    private String distance;
    private String time;
    private String time2;

    /**
     * Leaves both ids at 0 and every string null; CREATOR uses this constructor and then fills
     * each field itself.
     */
    public GlobalMessage() {
    }

    public GlobalMessage(int resIdPokemon, int resIdEgg, String gymName, String gymDescription, String distance, String time, String time2) {
        this.resIdPokemon = resIdPokemon;
        this.resIdEgg = resIdEgg;
        this.gymName = gymName;
        this.gymDescription = gymDescription;
        this.distance = distance;
        this.time = time;
        this.time2 = time2;
    }

    public int getResIdPokemon() {
        return resIdPokemon;
    }

    public void setResIdPokemon(int resIdPokemon) {
        this.resIdPokemon = resIdPokemon;
    }

    public int getResIdEgg() {
        return resIdEgg;
    }

    public void setResIdEgg(int resIdEgg) {
        this.resIdEgg = resIdEgg;
    }

    public String getGymName() {
        return gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public String getGymDescription() {
        return gymDescription;
    }

    public void setGymDescription(String gymDescription) {
        this.gymDescription = gymDescription;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag and a value but no field name, so createFromParcel must
        // read back in exactly this order. Adding or reordering a field means changing both
        // methods together.
        dest.writeValue(Integer.valueOf(resIdPokemon));
        dest.writeValue(Integer.valueOf(resIdEgg));
        // writeValue accepts null strings and readValue gives null back for them, so null strings
        // survive the round trip.
        dest.writeValue(gymName);
        dest.writeValue(gymDescription);
        dest.writeValue(distance);
        dest.writeValue(time);
        dest.writeValue(time2);
    }

    public static final Creator<GlobalMessage> CREATOR = new Creator<GlobalMessage>() {
        @Override
        public GlobalMessage createFromParcel(Parcel in) {
            GlobalMessage instance = new GlobalMessage();
            // Both ids were written as non-null Integer objects, so casting and unboxing them back
            // to int does not meet null here.
            instance.resIdPokemon = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.resIdEgg = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.gymName = (String) in.readValue(String.class.getClassLoader());
            instance.gymDescription = (String) in.readValue(String.class.getClassLoader());
            instance.distance = (String) in.readValue(String.class.getClassLoader());
            instance.time = (String) in.readValue(String.class.getClassLoader());
            instance.time2 = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public GlobalMessage[] newArray(int size) {
            // Lets the framework allocate typed arrays of this class; every element starts as
            // null.
            return new GlobalMessage[size];
        }
    };
}
