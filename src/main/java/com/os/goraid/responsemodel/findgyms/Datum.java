/*
 * Gson model of one gym from the gym search: ids, name, coordinates, distance, last-seen text,
 * team, an image link and its raids. Every value is text except the raid list, so any numeric use
 * needs parsing first. The class is Serializable, and the nested Raid type is Serializable too; if
 * it were not, serializing a gym with raids would fail.
 */
package com.os.goraid.responsemodel.findgyms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One gym. Serializable because the gym list goes through Bundle.putSerializable.
 */
public class Datum implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("gym_id")
    @Expose
    private String gymId;
    @SerializedName("gym_name")
    @Expose
    private String gymName;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    /**
     * Latitude and longitude are strings; convert with Double.parseDouble before building a map
     * position, which throws on empty or malformed text.
     */
    @SerializedName("longitude")
    @Expose
    private String longitude;
    /**
     * Kilometres, as text.
     */
    @SerializedName("distance")
    @Expose
    private String distance;
    @SerializedName("lastseen")
    @Expose
    private String lastseen;
    /**
     * "1" Mystic, "2" Valor, anything else Instinct.
     */
    @SerializedName("team_id")
    @Expose
    private String teamId;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Raids at this gym from the same reply; null when the key is absent.
     */
    @SerializedName("raids")
    @Expose
    private List<Raid> raids;

    public String getId() {
        return id;
    }

    public String getGymId() {
        return gymId;
    }

    public String getGymName() {
        return gymName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getLastseen() {
        return lastseen;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getUrl() {
        return url;
    }

    public List<Raid> getRaids() {
        return raids;
    }
}
