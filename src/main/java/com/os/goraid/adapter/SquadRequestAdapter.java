/*
 * Binds raid invitation rows and sends the user's answer to the server. Each row shows the
 * inviter's image and full name, the gym, the reformatted raid time, and accept and reject icons.
 * Either icon posts the request id with "accepted" or "rejected", plus the stored token and user
 * id. On status 1 the row is removed at the clicked index and the rows after it are rebound;
 * otherwise the server message is shown.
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
import com.os.goraid.responsemodel.RaidRequestListResponse;
import com.os.goraid.responsemodel.SocialLoginResponse;
import com.os.goraid.utils.Utils;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists raid invitations with accept and reject icons, like BuddyRequestAdapter does for buddies.
 * A request the server processes successfully is removed from the list.
 */
public class SquadRequestAdapter extends RecyclerView.Adapter<SquadRequestAdapter.SquadRequestViewHolder> {
    private Context context;
    /**
     * Removed from in place on success, so the list the caller passed in shrinks too.
     */
    private List<RaidRequestListResponse.ResponseBean.DataBean> squadRequests;

    public SquadRequestAdapter(Context context, List<RaidRequestListResponse.ResponseBean.DataBean> squadRequests) {
        this.context = context;
        this.squadRequests = squadRequests;
    }

    @Override
    public SquadRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_squad_request, parent, false);
        return new SquadRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SquadRequestViewHolder holder, int position) {
        RaidRequestListResponse.ResponseBean.DataBean squadRequest = squadRequests.get(position);
        ImageLoader.getInstance().displayImage(squadRequest.getImage(), holder.ivImage, GoRaidApplication.getInstance().options);
        // The name is the first and last name joined by one space.
        holder.tvName.setText(squadRequest.getFirst_name() + " " + squadRequest.getLast_name());
        holder.tvGymName.setText(squadRequest.getGym_name());
        holder.tvTime.setText(Utils.getInstance().convertTimeZones(squadRequest.getRaid_on(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a"));
        // The icons carry the bind position, so a click reads the index the row currently shows.
        holder.acceptRequest.setTag(position);
        holder.rejectRequest.setTag(position);
        holder.acceptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // The request id is read at click time, from the item at the tagged index.
                callSquadRequestAPi(squadRequests.get(pos).getRequest_id(), "accepted", pos);
            }
        });
        holder.rejectRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                callSquadRequestAPi(squadRequests.get(pos).getRequest_id(), "rejected", pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return squadRequests.size();
    }

    /**
     * pos is the index at click time, and it is the row removed when the server answers with
     * status 1.
     */
    private void callSquadRequestAPi(String requestId, final String status, final int pos) {
        // The dialog is closed in onError, in onNext or in the catch block.
        GoRaidProgressDialog.getProgressDialog(context).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", requestId);
            jsonObject.put("status", status);
            jsonObject.put("access_token", PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("user_id", PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));

            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            // Accept and reject share one endpoint; only the status field differs.
            rx.Observable<SocialLoginResponse> raidRequestProcess = apiService.raidRequestProcess(
                    new ConvertJsonToMap().jsonToMap(jsonObject));
            raidRequestProcess.subscribeOn(Schedulers.newThread())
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
                            if (socialLoginResponse.getResponse().getStatus() == 1) {
                                squadRequests.remove(pos);
                                notifyItemRemoved(pos);
                                // Rows from pos to the end are rebound so their icon tags match
                                // their new indexes. Example: removing row 1 of 4 leaves 3 items;
                                // the former rows 2 and 3 become 1 and 2 and are rebound with
                                // those tags.
                                notifyItemRangeChanged(pos, squadRequests.size());
                                // The toast text is chosen by the status that was sent.
                                Utils.getInstance().showToast(context, "accepted".equals(status)
                                        ? "Squad request accepted successfully"
                                        : "Squad request rejected successfully");
                            } else {
                                // Any other status keeps the row and passes the server message to
                                // logoutWhenInvalidAccessToken and to a toast.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(socialLoginResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(context, socialLoginResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while building the request only closes the dialog and prints the trace.
            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
            e.printStackTrace();
        }
    }

    /**
     * Looks up the six row views once per inflated row; the two icons are re-tagged on every bind.
     */
    class SquadRequestViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        ImageView acceptRequest, rejectRequest;
        private TextView tvName, tvGymName, tvTime;

        public SquadRequestViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.item_squad_request_civ_image);
            tvName = (TextView) itemView.findViewById(R.id.item_squad_request_tv_name);
            tvGymName = (TextView) itemView.findViewById(R.id.item_squad_request_tv_gym_name);
            tvTime = (TextView) itemView.findViewById(R.id.item_squad_request_tv_time);
            acceptRequest = (ImageView) itemView.findViewById(R.id.item_squad_request_iv_accept);
            rejectRequest = (ImageView) itemView.findViewById(R.id.item_squad_request_iv_reject);
        }
    }
}
