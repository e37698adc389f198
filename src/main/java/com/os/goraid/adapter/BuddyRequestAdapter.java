/*
 * Lists incoming buddy requests, each row with a picture, a name, and accept and reject icons.
 * Either icon posts the request id with status "accepted" or "rejected" to the request-processing
 * endpoint. On success the row is removed from the caller's list and a toast confirms the outcome.
 * The call runs on a new background thread with callbacks on the main thread. A shared progress
 * dialog stays up for the request and is dismissed on error, on a result, or when building the
 * request fails.
 */
package com.os.goraid.adapter;

import android.content.Context;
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
import com.os.goraid.responsemodel.BuddyRequestListResponse;
import com.os.goraid.responsemodel.SocialLoginResponse;
import com.os.goraid.utils.Utils;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuddyRequestAdapter extends RecyclerView.Adapter<BuddyRequestAdapter.BuddyRequestViewHolder> {
    private Context context;
    /**
     * Held by reference, so removals after a processed request also shrink the caller's list.
     */
    private List<BuddyRequestListResponse.ResponseBean.DataBean> buddyRequests;

    public BuddyRequestAdapter(Context context, List<BuddyRequestListResponse.ResponseBean.DataBean> buddyRequests) {
        this.context = context;
        this.buddyRequests = buddyRequests;
    }

    @Override
    public BuddyRequestAdapter.BuddyRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the layout file
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buddy_request, parent, false);
        return new BuddyRequestAdapter.BuddyRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BuddyRequestAdapter.BuddyRequestViewHolder holder, final int position) {
        //set the data in items
        ImageLoader.getInstance().displayImage(buddyRequests.get(position).getImage(), holder.ivImage, GoRaidApplication.getInstance().options);
        holder.tvName.setText(buddyRequests.get(position).getFirst_name() + " " + buddyRequests.get(position).getLast_name());
        // Both icons keep the position from bind time in their tag and the listeners read it at
        // click time, so the tags must be refreshed by rebinding after a removal.
        holder.accept_request.setTag(position);
        holder.reject_request.setTag(position);

        holder.accept_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // Accept and reject differ only in the status string sent, which also selects the
                // success toast.
                callBuddyRequestAPi(buddyRequests.get(pos).getRequest_id(), "accepted", pos);
            }
        });
        holder.reject_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                callBuddyRequestAPi(buddyRequests.get(pos).getRequest_id(), "rejected", pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buddyRequests.size();
    }

    /**
     * Builds request_id, status, access_token and user_id into a map for the endpoint; pos is the
     * row to remove when processing succeeds. The reply is parsed into SocialLoginResponse, and
     * its inner status and message decide the outcome.
     */
    private void callBuddyRequestAPi(String requestId, String status, int pos) {
        GoRaidProgressDialog.getProgressDialog(context).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", requestId);
            jsonObject.put("status", status);
            jsonObject.put("access_token", PreferenceUserUtil.getObj(context).getPreferenceStringData(
                    PreferenceUserUtil.getObj(context).KEY_ACCESS_TOKEN));
            jsonObject.put("user_id", PreferenceUserUtil.getObj(context).getPreferenceStringData(
                    PreferenceUserUtil.getObj(context).KEY_USER_ID));

            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            rx.Observable<SocialLoginResponse> friendRequestProcessObservable = apiService.friendRequestProcess(
                    new ConvertJsonToMap().jsonToMap(jsonObject));
            friendRequestProcessObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SocialLoginResponse>() {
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
                        public void onNext(SocialLoginResponse socialLoginResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
                            // Status 1 means the request was handled; other statuses pass the
                            // message to the invalid-token logout check and show it as a toast.
                            if (socialLoginResponse.getResponse().getStatus() == 1) {

                                //remove buddyRequest item
                                buddyRequests.remove(pos);
                                notifyItemRemoved(pos);
                                // Rebinds rows from pos onward so the rows that moved up get tags
                                // matching their new indices. Example: with requests A, B and C,
                                // accepting B at index 1 leaves A and C, and C is rebound at index
                                // 1 with tag 1.
                                notifyItemRangeChanged(pos, buddyRequests.size());
                                // The toast follows the status string that was sent: only
                                // "accepted" gives the accepted message, and any other value
                                // reports a rejection.
                                Utils.getInstance().showToast(context, "accepted".equals(status)
                                        ? "Friend request accepted successfully"
                                        : "Friend request rejected successfully");

                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(socialLoginResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(context, socialLoginResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // Dismisses the dialog when building the JSON or the request throws, since no callback
            // will run in that case.
            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's views; the two action icons are package-visible while the other fields are
     * private.
     */
    class BuddyRequestViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        ImageView accept_request, reject_request;
        private TextView tvName;

        public BuddyRequestViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.item_buddy_request_civ_image);
            tvName = (TextView) itemView.findViewById(R.id.item_buddy_request_tv_name);
            accept_request = (ImageView) itemView.findViewById(R.id.accept_request);
            reject_request = (ImageView) itemView.findViewById(R.id.reject_request);
        }
    }
}
