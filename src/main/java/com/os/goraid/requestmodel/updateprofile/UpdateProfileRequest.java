package com.os.goraid.requestmodel.updateprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" part of update_profile, written with Gson.
 */
public class UpdateProfileRequest {
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("access_token")
    @Expose
    private String accessToken;

    public UpdateProfileRequest(String userId, String firstName, String lastName, String accessToken) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.accessToken = accessToken;
    }
}
