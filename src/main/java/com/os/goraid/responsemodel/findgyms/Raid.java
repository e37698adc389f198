/*
 * Gson model of one raid at a gym: id, level, boss CP, Pokémon name and image, start and end
 * times, an active flag, the caller's going flag and the going count. Unlike most response models
 * it has setters for isActive, isGoing and totalGoings, so those three can be changed in place
 * without reloading the list. Being Serializable, it travels inside a serialized gym.
 */
package com.os.goraid.responsemodel.findgyms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A raid at a gym. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class Raid implements Serializable {
    @SerializedName("raidid")
    @Expose
    private String raidid;
    /**
     * "1" to "5", or "" for a user-created raid.
     */
    @SerializedName("raidlevel")
    @Expose
    private String raidlevel;
    /**
     * Boss CP, kept as text.
     */
    @SerializedName("raidbosscp")
    @Expose
    private String raidbosscp;
    @SerializedName("pokemon_name")
    @Expose
    private String pokemonName;
    @SerializedName("pokemon_image")
    @Expose
    private String pokemonImage;
    @SerializedName("raiddatetime")
    @Expose
    private String raiddatetime;
    @SerializedName("raidendtime")
    @Expose
    private String raidendtime;
    /**
     * 0 until the raid has started.
     */
    @SerializedName("is_active")
    @Expose
    private int isActive;
    /**
     * "1" when the caller is going, else "0".
     */
    @SerializedName("is_going")
    @Expose
    private String isGoing;
    @SerializedName("total_goings")
    @Expose
    private String totalGoings;

    public String getRaidid() {
        return raidid;
    }

    public String getRaidlevel() {
        return raidlevel;
    }

    public String getRaidbosscp() {
        return raidbosscp;
    }

    public String getPokemonName() {
        return pokemonName;
    }

    public String getPokemonImage() {
        return pokemonImage;
    }

    public String getRaiddatetime() {
        return raiddatetime;
    }

    public String getRaidendtime() {
        return raidendtime;
    }

    public int getIsActive() {
        return isActive;
    }

    /**
     * Overwrites the value from the reply; nothing here recomputes it from the start or end times.
     */
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getIsGoing() {
        return isGoing;
    }

    /**
     * isGoing is a string flag, so set "1" or "0", not a number or boolean.
     */
    public void setIsGoing(String isGoing) {
        this.isGoing = isGoing;
    }

    public String getTotalGoings() {
        return totalGoings;
    }

    /**
     * totalGoings is text; to add one, parse, increment and store back, e.g. "3" becomes "4".
     */
    public void setTotalGoings(String totalGoings) {
        this.totalGoings = totalGoings;
    }
}
