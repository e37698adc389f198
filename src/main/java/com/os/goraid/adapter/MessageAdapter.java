/*
 * Shows one row per conversation, with the partner's image and name, the last message text, how
 * long ago it was sent and an unread badge. Tapping a row's card builds a ChatBuddyDetail from
 * that entry's id, name and image and opens ChatActivity with it under Constant.BUDDY.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.activity.ChatActivity;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.tempmodel.ChatBuddyDetail;
import com.os.goraid.tempmodel.Message;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;
    private ArrayList<Message> messages;

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_last_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        final Message chat = messages.get(position);
        ImageLoader.getInstance().displayImage(chat.getImage(), holder.ivImage,
                GoRaidApplication.getInstance().options);
        holder.tvName.setText(chat.getName());
        // The timestamp is stored as a string and parsed to a long before being turned into
        // relative time. A non-numeric value throws NumberFormatException during binding.
        holder.tvTime.setText(Utils.getInstance().changeTimeTORelativeTime
                (Long.parseLong(chat.getTimestamp())));
        holder.tvMessage.setText(chat.getMessage());

        // The listener is replaced on every bind and reads the entry from messages at click time,
        // using the position from the latest bind.
        holder.cvCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChatBuddyDetail chatBuddyDetail = new ChatBuddyDetail();

                chatBuddyDetail.setId(messages.get(position).getId());

                chatBuddyDetail.setName(messages.get(position).getName());

                chatBuddyDetail.setImage(messages.get(position).getImage());

                Intent intent = new Intent(context, ChatActivity.class);

                intent.putExtra(Constant.BUDDY, chatBuddyDetail);

                context.startActivity(intent);
            }
        });

        // Both branches set visibility because holders are recycled. A zero count hides the badge,
        // and any other count is shown as plain text.
        if (chat.getUnreadCount() == 0) {

            holder.unreadCountRv.setVisibility(View.GONE);

        } else {

            holder.unreadCountRv.setVisibility(View.VISIBLE);

            holder.unreadCountTv.setText(chat.getUnreadCount() + "");
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        public CardView cvCard;
        public ImageView ivImage;
        public TextView tvName, tvTime, tvMessage,unreadCountTv;
        RelativeLayout unreadCountRv;

        /**
         * Each view is looked up once per holder and reused for every later bind.
         */
        public MessageViewHolder(View v) {
            super(v);
            cvCard = (CardView) v.findViewById(R.id.item_notification_cardview);
            ivImage = (ImageView) v.findViewById(R.id.item_notification_civ_image);
            tvName = (TextView) v.findViewById(R.id.item_notification_tv_name);
            tvTime = (TextView) v.findViewById(R.id.item_notification_tv_time);
            tvMessage = (TextView) v.findViewById(R.id.item_notification_tv_message);
            unreadCountTv = (TextView) v.findViewById(R.id.unread_count_tv);
            unreadCountRv = (RelativeLayout) v.findViewById(R.id.unread_count_rv);
        }
    }
}
