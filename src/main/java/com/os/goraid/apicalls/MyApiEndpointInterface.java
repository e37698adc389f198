/*
 * Declares the backend calls as a Retrofit interface: each method is a POST to a path relative to
 * the base address, and each returns an RxJava Observable that emits the response. Most methods
 * send a Map that the Gson converter registered on the client turns into a JSON body, and they set
 * the Content-Type header explicitly. The profile update sends a multipart form instead. Methods
 * typed with ResponseBody get the raw body unparsed, so the caller must read and interpret it. The
 * RxJava call adapter sends a request only when its Observable is subscribed, and it sends it
 * again on each new subscription.
 */
package com.os.goraid.apicalls;

import com.os.goraid.responsemodel.AddUsersResponse;
import com.os.goraid.responsemodel.BannerListResponse;
import com.os.goraid.responsemodel.BasicResponse;
import com.os.goraid.responsemodel.BuddyRequestListResponse;
import com.os.goraid.responsemodel.CrateRaidResponse;
import com.os.goraid.responsemodel.ProfileResponse;
import com.os.goraid.responsemodel.RaidRequestListResponse;
import com.os.goraid.responsemodel.SocialLoginResponse;
import com.os.goraid.responsemodel.SquadListResponse;
import com.os.goraid.responsemodel.availablegrouplist.GetAvailableGroupListResponse;
import com.os.goraid.responsemodel.findgyms.GetGymListResponse;
import com.os.goraid.responsemodel.getbadgecount.GetBadgeCountResponse;
import com.os.goraid.responsemodel.grouplist.GetGroupListResponse;
import com.os.goraid.responsemodel.notification.isread.SetNotificationIsReadResponse;
import com.os.goraid.responsemodel.notification.list.GetNotificationListResponse;
import com.os.goraid.responsemodel.notification.onoff.NotificationOnOffResponse;
import com.os.goraid.responsemodel.updateprofile.UpdateProfileResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface MyApiEndpointInterface {

    @Headers("Content-Type: application/json")
    @POST("social_login")
    Observable<SocialLoginResponse> register(@Body Map<String, Object> map);

    /**
     * The "data" part is sent with whatever media type its RequestBody carries. The unnamed
     * MultipartBody.Part must carry its own form name and filename, because Retrofit does not
     * allow a name on the annotation for that type.
     */
    @Multipart
    @POST("update_profile")
    Observable<UpdateProfileResponse> updateProfile(@Part("data") RequestBody data, @Part MultipartBody.Part part);


    /**
     * Both this method and getAddUserList parse into AddUsersResponse but post to different paths,
     * so the server decides which users each one returns.
     */
    @Headers("Content-Type: application/json")
    @POST("user_list_raid")
    Observable<AddUsersResponse> userListRaid(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("user_list")
    Observable<AddUsersResponse> getAddUserList(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("friend_request")
    Observable<BasicResponse> inviteUser(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("friend_request_list")
    Observable<BuddyRequestListResponse> buddyRequestsList(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("create_raid")
    Observable<CrateRaidResponse> createRaid(@Body Map<String, Object> map);

    /**
     * The reply is parsed with the login model, so only JSON fields that match that model's fields
     * are filled in.
     */
    @Headers("Content-Type: application/json")
    @POST("friend_request_process")
    Observable<SocialLoginResponse> friendRequestProcess(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("banner_list")
    Observable<BannerListResponse> bannerList(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("profile_view")
    Observable<ProfileResponse> profileView(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("find_gyms")
    Observable<GetGymListResponse> findGyms(@Body Map<String, Object> map);

    /**
     * The result is a raw ResponseBody, so the caller must read the body and close it itself.
     */
    @Headers("Content-Type: application/json")
    @POST("raid_request")
    Observable<ResponseBody> inviteUserToRaid(@Body Map<String, Object> map);

    /**
     * Both this method and squadList share SquadListResponse. The two paths differ only in which
     * squads the server lists.
     */
    @Headers("Content-Type: application/json")
    @POST("avail_squad_list")
    Observable<SquadListResponse> availableSquadList(@Body Map<String, Object> map);


    @Headers("Content-Type: application/json")
    @POST("squad_list")
    Observable<SquadListResponse> squadList(@Body Map<String, Object> map);

    /**
     * Joining a raid and joining a group both return raw bodies rather than a parsed model.
     */
    @Headers("Content-Type: application/json")
    @POST("join_raid")
    Observable<ResponseBody> joinRaid(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("join_group")
    Observable<ResponseBody> joinGroup(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("raids_request_list")
    Observable<RaidRequestListResponse> raidsRequestList(@Body Map<String, Object> map);

    /**
     * Like friendRequestProcess, this processes a request but parses the reply with the login
     * model.
     */
    @Headers("Content-Type: application/json")
    @POST("raid_request_process")
    Observable<SocialLoginResponse> raidRequestProcess(@Body Map<String, Object> map);

    /**
     * The result is a raw body, so a caller that only needs the request sent can ignore its
     * content.
     */
    @Headers("Content-Type: application/json")
    @POST("chat_notification")
    Observable<ResponseBody> sendChatNotification(@Body Map<String, Object> map);


    /**
     * Logout also returns a raw body. The presence and preference cleanup lives in the application
     * class.
     */
    @Headers("Content-Type: application/json")
    @POST("logout")
    Observable<ResponseBody> logout(@Body Map<String, Object> map);


    @Headers("Content-Type: application/json")
    @POST("notification_onoff")
    Observable<NotificationOnOffResponse> notificationOnOff(@Body Map<String, Object> map);

    /**
     * The path string has to match the server's route exactly, so it is kept as written.
     */
    @Headers("Content-Type: application/json")
    @POST("bedge_count")
    Observable<GetBadgeCountResponse> getBadgeCount(@Body Map<String, Object> map);

    /**
     * The result is a raw body, so a caller that only records the click can ignore its content.
     */
    @Headers("Content-Type: application/json")
    @POST("banner_click")
    Observable<ResponseBody> bannerClick(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("my_group_list")
    Observable<GetGroupListResponse> getGroupList(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("avail_group_list")
    Observable<GetAvailableGroupListResponse> getAvailableGroupList(@Body Map<String, Object> map);

    /**
     * The purchase state comes back as a raw body, so the caller has to parse it.
     */
    @Headers("Content-Type: application/json")
    @POST("is_purchased")
    Observable<ResponseBody> isPurchased(@Body Map<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("notification_list")
    Observable<GetNotificationListResponse> getNotificationList(@Body Map<String, Object> map);

    /**
     * This marks notifications as read. The notification list above is fetched through a separate
     * call.
     */
    @Headers("Content-Type: application/json")
    @POST("read_notification")
    Observable<SetNotificationIsReadResponse> setIsRead(@Body Map<String, Object> map);


}
