/*
 * Shows groups the user can join. Each row has an icon, title, description and creation text. Taps
 * on a row's join icon go to a listener supplied by the caller. The adapter makes no network call
 * itself; what joining does is left to that listener.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.responsemodel.availablegrouplist.Datum;

import java.util.ArrayList;

public class AvailableGroupListAdapter extends RecyclerView.Adapter<AvailableGroupListAdapter.AvailableGroupListViewHolder> {
    private Context context;
    /**
     * Held by reference; changes the caller makes appear after a notify call on this adapter.
     */
    private ArrayList<Datum> availGroupList;
    private OnClickListener onClickListener;

    public AvailableGroupListAdapter(Context context, ArrayList<Datum> availGroupList, OnClickListener onClickListener) {
        this.context = context;
        this.availGroupList = availGroupList;
        this.onClickListener = onClickListener;
    }

    @Override
    public AvailableGroupListAdapter.AvailableGroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_avail_group, parent, false);
        return new AvailableGroupListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AvailableGroupListAdapter.AvailableGroupListViewHolder holder, final int position) {
        Datum model = availGroupList.get(position);
        ImageLoader.getInstance().displayImage(model.getGroupIcon(), holder.ivImage, GoRaidApplication.getInstance().options);
        holder.tvGroupName.setText(model.getTitle());
        holder.tvGroupDescription.setText(model.getDescription());
        // The creation value is shown exactly as received, with no date formatting.
        holder.tvCreationTime.setText(model.getCreated());
        holder.ivJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the item and the position captured at bind time; the item is looked up at
                // click time from that same index.
                onClickListener.onClick(availGroupList.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return availGroupList.size();
    }

    class AvailableGroupListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage, ivJoin;
        public TextView tvGroupName, tvGroupDescription, tvCreationTime;

        public AvailableGroupListViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.item_avail_group_iv_pokemon);
            ivJoin = (ImageView) itemView.findViewById(R.id.item_avail_group_iv_join);
            tvGroupName = (TextView) itemView.findViewById(R.id.item_avail_group_tv_group_name);
            tvGroupDescription = (TextView) itemView.findViewById(R.id.item_avail_group_tv_group_description);
            tvCreationTime = (TextView) itemView.findViewById(R.id.item_avail_group_tv_time);
        }
    }

    /**
     * Callback the owning screen implements to act on a join tap, given the tapped group and its
     * row index.
     */
    public interface OnClickListener {
        void onClick(Datum item, int position);
    }
}
