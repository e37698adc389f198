/*
 * Lists user search results and lets the current user send a friend invite from a row. Each row's
 * appearance depends on the user's isFriend value. A successful invite sets that value to 2 and
 * refreshes the list so the invite icon disappears. The invite runs on a new background thread and
 * reports on the main thread, with a shared progress dialog shown before the call and dismissed
 * when a response or error arrives.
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
import com.os.goraid.responsemodel.BasicResponse;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUsersAdapter extends RecyclerView.Adapter<AddUsersAdapter.AddUsersViewHolder> {
    private Context context;
    /**
     * Held by reference, so the isFriend change made after an invite is also seen by whoever
     * passed the list in.
     */
    private ArrayList<AddUsersResponse.Datum> addUsers;

    public AddUsersAdapter(Context context, ArrayList<AddUsersResponse.Datum> addUsers) {
        this.context = context;
        this.addUsers = addUsers;
    }

    @Override
    public AddUsersAdapter.AddUsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_users, parent, false);
        return new AddUsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddUsersAdapter.AddUsersViewHolder holder, final int position) {
        AddUsersResponse.Datum addUser = addUsers.get(position);
        // 1 shows the row with its invite icon, 2 shows the row without it, and any other value
        // hides the whole card. The icon is set visible again for 1 because a recycled holder may
        // still carry GONE from an earlier row whose value was 2.
        if (addUser.getIsFriend() == 1) {
            holder.cvCardView.setVisibility(View.VISIBLE);
            holder.ivInvite.setVisibility(View.VISIBLE);
        } else if (addUser.getIsFriend() == 2) {
            holder.cvCardView.setVisibility(View.VISIBLE);
            holder.ivInvite.setVisibility(View.GONE);
        } else {
            holder.cvCardView.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(addUser.getImage(), holder.ivImage, GoRaidApplication.getInstance().options);
        holder.tvName.setText(addUser.getFirstName()+" "+addUser.getLastName());
        // The listener captures the position bound here; rows are only updated in place by this
        // adapter, never removed, so that index still points at the same user.
        holder.ivInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteUsersAPi(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addUsers.size();
    }

    /**
     * Posts user_id, friend_id (the row's user id) and access_token as a map; the endpoint returns
     * a BasicResponse directly, so no manual JSON parsing happens here.
     */
    void inviteUsersAPi(int position) {
        GoRaidProgressDialog.getProgressDialog(context).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", PreferenceUserUtil.getObj(context).getPreferenceStringData(
                    PreferenceUserUtil.getObj(context).KEY_USER_ID));
            jsonObject.put("friend_id", addUsers.get(position).getId());
            jsonObject.put("access_token", PreferenceUserUtil.getObj(context).getPreferenceStringData(
                    PreferenceUserUtil.getObj(context).KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            rx.Observable<BasicResponse> inviteUserObservable = apiService.inviteUser(new ConvertJsonToMap().jsonToMap(jsonObject));
            inviteUserObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BasicResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(BasicResponse basicResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();

                            // Status 1 marks the user as 2 so the next bind hides the invite icon,
                            // and notifyDataSetChanged rebinds all rows. Other statuses pass the
                            // message to the invalid-token logout check and show it as a toast.
                            if (basicResponse.getResponse().getStatus() == 1) {
                                addUsers.get(position).setIsFriend(2);
                                notifyDataSetChanged();
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(basicResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(context, basicResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's views; cvCardView is the view that bind shows or hides by isFriend.
     */
    class AddUsersViewHolder extends RecyclerView.ViewHolder {
        private CardView cvCardView;
        private ImageView ivImage, ivInvite;
        private TextView tvName;

        public AddUsersViewHolder(View itemView) {
            super(itemView);
            cvCardView = (CardView) itemView.findViewById(R.id.item_add_users_cardview);
            ivImage = (ImageView) itemView.findViewById(R.id.item_add_users_civ_image);
            ivInvite = (ImageView) itemView.findViewById(R.id.item_add_users_iv_invite);
            tvName = (TextView) itemView.findViewById(R.id.item_add_users_tv_name);
        }
    }
}
