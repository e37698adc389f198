/*
 * Shows the messages of a group chat in a RecyclerView and draws the current user's own messages
 * with a different layout from everyone else's. getItemViewType compares each GroupChat's sender
 * id with the user id stored in preferences and returns 1 on a match, 2 otherwise.
 * onCreateViewHolder inflates item_chat_1 or item_chat_2 from that value. onBindViewHolder then
 * fills in the text, a 12-hour time built from the millisecond timestamp, and the sender's picture
 * from the shared image loader.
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
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.databasemodel.GroupChat;
import com.os.goraid.prefrences.PreferenceUserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.GroupChatViewHolder> {

    private Context context;
    private ArrayList<GroupChat> chats;

    public GroupChatAdapter(Context context, ArrayList<GroupChat> chats) {
        this.context = context;
        this.chats = chats;
    }

    @Override
    public GroupChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The value comes from getItemViewType: 1 for the current user's messages, anything else
        // for other senders.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_1, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_2, parent, false);
        }
        return new GroupChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupChatViewHolder holder, int position) {
        GroupChat chat = chats.get(position);
        Calendar cal = Calendar.getInstance();
        // The timestamp must parse as a long count of epoch milliseconds; Long.parseLong throws
        // NumberFormatException for null or non-numeric text.
        cal.setTimeInMillis(Long.parseLong(chat.getTimestamp()));
        // Uses the default time zone and locale, so a timestamp that falls at 09:30 local time is
        // shown as 09:30 AM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        holder.tvMessage.setText(chat.getMessage());
        holder.tvDateTime.setText(sdf.format(cal.getTime()));
        ImageLoader.getInstance().displayImage(chats.get(position).getSender_img(),holder.ivImage,GoRaidApplication.getInstance().options);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public int getItemViewType(int position) {

        Log.d("position", ">>" + position);
        Log.d("getItemCount()", ">>" + getItemCount());
        Log.d("chats", ">>" + String.valueOf(chats.get(position)));
        Log.d("getSender_id", ">>" + chats.get(position).getSender_id());
        Log.d("KEY_USER_ID", ">>" + PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.getObj(context).KEY_USER_ID));
        // The preferences lookup runs for each position asked about. A sender id equal to the
        // stored user id selects layout 1, and any other id, including a different case, selects
        // layout 2.
        if (chats.get(position).getSender_id().equals(PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.getObj(context).KEY_USER_ID))) {
            return 1;
        } else {
            return 2;

        }
    }

    class GroupChatViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivImage;
        public TextView tvDateTime, tvMessage;

        /**
         * Both layouts are looked up with the same item_chat_1 view ids, so one holder class
         * serves either view type.
         */
        public GroupChatViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.item_chat_1_civ_image);
            tvDateTime = (TextView) itemView.findViewById(R.id.item_chat_1_tv_date_time);
            tvMessage = (TextView) itemView.findViewById(R.id.item_chat_1_tv_message);
        }
    }
}
