/*
 * Lists users who can be invited to one raid. Tapping a row's invite icon posts an invite for that
 * single user, and the row is dropped once the server reports success. The adapter keeps the
 * caller's list and changes it on success, so the caller's list shrinks too. Each request runs on
 * a new thread and its result is handled on the main thread. A shared progress dialog is shown
 * before the call and dismissed on error, on a result, or when building the request fails.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.AddUsersResponse;
import com.os.goraid.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUserSquadAdapter extends RecyclerView.Adapter<AddUserSquadAdapter.AddUserSquadViewHolder> {
    /**
     * Overwritten by the constructor, which stores the caller's list reference, so removals made
     * here also change the caller's list.
     */
    private List<AddUsersResponse.Datum> userList = new ArrayList<>();
    private Context mContext;
    String raidId;
    PreferenceUserUtil preferenceUserUtil;

    public AddUserSquadAdapter(Context context, List<AddUsersResponse.Datum> userList, String raidId) {
        this.mContext = context;
        this.userList = userList;
        this.raidId = raidId;
        // Read once here; the user id and access token are fetched from it again on every invite.
        preferenceUserUtil = PreferenceUserUtil.getObj(mContext);
    }

    @Override
    public AddUserSquadAdapter.AddUserSquadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the layout file
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_users, parent, false);
        return new AddUserSquadAdapter.AddUserSquadViewHolder(view);

    }

    @Override
    public void onBindViewHolder(AddUserSquadAdapter.AddUserSquadViewHolder addUserSquadViewHolder, final int position) {
        final AddUsersResponse.Datum addUser = userList.get(position);
        ImageLoader.getInstance().displayImage(addUser.getImage(), addUserSquadViewHolder.ivImage, GoRaidApplication.getInstance().options);
        addUserSquadViewHolder.tvName.setText(addUser.getFirstName() + " " + addUser.getLastName());
        // The click listener reads the position from this tag instead of capturing it, so the tag
        // has to match the row's current index; the full-range refresh after a removal rebinds
        // rows and resets these tags.
        addUserSquadViewHolder.ivInvite.setTag(position);
        addUserSquadViewHolder.ivInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                callInviteUserToRaidAPi(userList.get(pos).getId(), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Sends user_id, raid_id, access_token and an invited_to array holding only inviteToUserId,
     * converted to a map for the endpoint; pos is the row to drop when the server accepts the
     * invite.
     */
    private void callInviteUserToRaidAPi(String inviteToUserId, int pos) {
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(preferenceUserUtil.KEY_USER_ID));
            jsonObject.put("raid_id", raidId);
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(preferenceUserUtil.KEY_ACCESS_TOKEN));
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(inviteToUserId);
            jsonObject.put("invited_to", jsonArray);

            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            rx.Observable<ResponseBody> inviteUserToRaidObservable = apiService.
                    inviteUserToRaid(new ConvertJsonToMap().jsonToMap(jsonObject));

            // The call runs on a fresh background thread while the callbacks below run on the main
            // thread, where changing the list and notifying the adapter is allowed.
            inviteUserToRaidObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            // Only logs; the dialog is dismissed in onNext or onError.
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            try {
                                // The raw body is read as text and parsed by hand into a nested
                                // "response" object; reading can throw IOException and parsing
                                // JSONException, both only printed, after the dialog has already
                                // been dismissed.
                                JSONObject jsonObject = new JSONObject(responseBody.string());
                                jsonObject = jsonObject.getJSONObject("response");
                                // Status 1 means success; any other status hands the server
                                // message to the invalid-token logout check and also shows it as a
                                // toast.
                                if (jsonObject.getInt("status") == 1) {
                                    //remove userItem
                                    userList.remove(pos);
                                    notifyItemRemoved(pos);
                                    // Rebinding every row reassigns the position tags. Example:
                                    // with three users, inviting the one at index 1 removes it,
                                    // and the old row 2 is rebound at index 1 with tag 1, so a
                                    // later tap invites the right user.
                                    notifyItemRangeChanged(0, userList.size());
                                } else {
                                    GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(jsonObject.getString("message"));
                                    Utils.getInstance().showToast(mContext, jsonObject.getString("message"));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            // Covers failures while building the JSON or the request, so the dialog shown above
            // does not stay open.
            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's views so binding does not repeat the findViewById lookups.
     */
    class AddUserSquadViewHolder extends RecyclerView.ViewHolder {
        private CardView cvCardView;
        private ImageView ivImage, ivInvite;
        private TextView tvName;

        public AddUserSquadViewHolder(View itemView) {
            super(itemView);
            cvCardView = (CardView) itemView.findViewById(R.id.item_add_users_cardview);
            ivImage = (ImageView) itemView.findViewById(R.id.item_add_users_civ_image);
            ivInvite = (ImageView) itemView.findViewById(R.id.item_add_users_iv_invite);
            tvName = (TextView) itemView.findViewById(R.id.item_add_users_tv_name);
        }
    }
}
