/*
 * Lists group chats as cards and opens the chat screen for the card the user taps. Each Datum in
 * the list supplies an icon URL, a title, a description and an unread count. The shared image
 * loader fetches the icon with the application-wide display options. onBindViewHolder puts these
 * values into the holder's views and attaches a click listener that starts GlobalChatActivity with
 * that Datum as an extra. The list is kept as given, so getItemCount reports its current size.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.activity.GlobalChatActivity;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.responsemodel.grouplist.Datum;

import java.util.ArrayList;

/**
 * Uses a single row layout for every position, so getItemViewType is not overridden.
 */
public class GlobalMessagesAdapter extends RecyclerView.Adapter<GlobalMessagesAdapter.GlobalMessagesViewHolder> {

    private Context context;
    private ArrayList<Datum> globalMessages;

    public GlobalMessagesAdapter(Context context, ArrayList<Datum> globalMessages) {
        this.context = context;
        this.globalMessages=globalMessages;
    }

    @Override
    public GlobalMessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_global_messages, parent, false);
        return new GlobalMessagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GlobalMessagesViewHolder holder, int position) {
        // Declared final so that the click listener below can capture the item for this position.
        final Datum globalMessage = globalMessages.get(position);
        ImageLoader.getInstance().displayImage(globalMessage.getGroupIcon(), holder.ivPokemon, GoRaidApplication.getInstance().options);
        holder.tvGymName.setText(globalMessage.getTitle());
        holder.tvDescription.setText(globalMessage.getDescription());
        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // badge from an earlier row could stay visible on a row with zero unread messages. For
        // example, a count of 5 shows the badge with the text 5.
        if (globalMessage.getUnreadCount()>0){
            holder.tvUnreadCount.setVisibility(View.VISIBLE);
            // Concatenating with an empty string passes text to setText; an int passed directly
            // would be read as a string resource id.
            holder.tvUnreadCount.setText(globalMessage.getUnreadCount() + "");
        }else {
            holder.tvUnreadCount.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled card always opens the item it
        // currently shows.
        holder.cvCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GlobalChatActivity.class);
                // The receiving activity has to read the Datum back under the key GlobalMessage.
                intent.putExtra("GlobalMessage",globalMessage);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return globalMessages.size();
    }

    class GlobalMessagesViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivPokemon, ivEgg;
        public TextView tvGymName, tvDescription, tvDistance, tvTime, tvTime2,tvUnreadCount;
        public CardView cvCard;


        public GlobalMessagesViewHolder(View itemView) {
            super(itemView);
            cvCard = (CardView) itemView.findViewById(R.id.item_global_messages_cv_card);
            ivPokemon = (ImageView) itemView.findViewById(R.id.item_global_messages_iv_pokemon);
            tvGymName = (TextView) itemView.findViewById(R.id.item_global_messages_tv_gym_name);
            tvDescription = (TextView) itemView.findViewById(R.id.item_global_messages_tv_gym_description);
            tvDistance = (TextView) itemView.findViewById(R.id.item_global_messages_tv_distance);
            tvTime = (TextView) itemView.findViewById(R.id.item_global_messages_tv_time);
            tvTime2 = (TextView) itemView.findViewById(R.id.item_global_messages_tv_time2);
            tvUnreadCount = (TextView) itemView.findViewById(R.id.item_global_messages_tv_unread_count);
        }
    }
}
