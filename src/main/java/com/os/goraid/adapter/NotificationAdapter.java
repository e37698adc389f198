/*
 * Binds notification rows and marks them read on the server. Each row shows the message, a
 * reformatted creation time, and bold text while isRead is not 1. A tap on such a row posts the
 * notification id along with the stored user id and token. On status 1 the item's isRead is set to
 * 1 in memory and its row is redrawn, so it turns normal and later taps do nothing.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.notification.isread.SetNotificationIsReadResponse;
import com.os.goraid.responsemodel.notification.list.Datum;
import com.os.goraid.utils.Utils;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists notifications; unread ones are bold. A tap on an unread row marks it read on the server.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * Used for the progress dialog, the preference store and toasts.
     */
    private Context context;
    // Kept by reference: the fragment clears and refills the same list, then notifies.
    private List<Datum> notifications;

    public NotificationAdapter(Context context, List<Datum> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Datum notification = notifications.get(position);
        holder.tvMessage.setText(notification.getMessage());
        // Utils.convertTimeZones rewrites the server time from "yyyy-MM-dd HH:mm:ss" into
        // "dd/MM/yyyy hh:mm a".
        holder.tvTime.setText(Utils.getInstance().convertTimeZones(notification.getCreated(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a"));
        holder.tvMessage.setTypeface(null, notification.getIsRead() == 1 ? Typeface.NORMAL : Typeface.BOLD);
        // The tag holds the bind position, which the listener reads at click time instead of
        // capturing it.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // Only rows not yet read start a call.
                if (notifications.get(pos).getIsRead() != 1) {
                    callSetIsReadAPi(notifications.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private void callSetIsReadAPi(final Datum notification) {
        // The dialog is closed in onError, in onNext or in the catch block.
        GoRaidProgressDialog.getProgressDialog(context).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            // The user id and access token are read from preferences again for each call.
            jsonObject.put("user_id", PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("notification_id", notification.getId());

            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            rx.Observable<SetNotificationIsReadResponse> setIsRead = apiService.setIsRead(
                    new ConvertJsonToMap().jsonToMap(jsonObject));
            setIsRead.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SetNotificationIsReadResponse>() {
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
                        public void onNext(SetNotificationIsReadResponse setNotificationIsReadResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
                            if (setNotificationIsReadResponse.getResponse().getStatus() == 1) {
                                // The change is made on the item object itself, which the list
                                // still holds, so rebinding shows it as read.
                                notification.setIsRead(1);
                                // The list may have been refilled meanwhile, so the row is found
                                // by object.
                                int pos = notifications.indexOf(notification);
                                if (pos >= 0) {
                                    notifyItemChanged(pos);
                                }
                            } else {
                                // Any status other than 1 leaves the row bold and passes the
                                // server message to logoutWhenInvalidAccessToken and to a toast.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(setNotificationIsReadResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(context, setNotificationIsReadResponse.getResponse().getMessage());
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
     * Holds the message and time views, looked up once per inflated row.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessage, tvTime;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            tvMessage = (TextView) itemView.findViewById(R.id.item_notification_tv_message);
            tvTime = (TextView) itemView.findViewById(R.id.item_notification_tv_time);
        }
    }
}
