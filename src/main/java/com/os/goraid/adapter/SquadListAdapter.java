/*
 * Binds squad rows and opens a squad's detail screen on tap. Each row shows the gym name and the
 * raid time, reformatted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy hh:mm a". It also shows the
 * going count followed by the joined_user string.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.os.goraid.R;
import com.os.goraid.activity.SquadDetailActivity;
import com.os.goraid.constant.Constant;
import com.os.goraid.responsemodel.SquadListResponse;
import com.os.goraid.utils.Utils;

import java.util.List;

/**
 * Lists squads: gym, raid time in the device zone and members going. A tap opens the squad's
 * detail screen.
 */
public class SquadListAdapter extends RecyclerView.Adapter<SquadListAdapter.SquadViewHolder> {
    private Context context;
    // The caller's list is kept by reference, so filtering it in place shows here after a notify.
    private List<SquadListResponse.ResponseBean.DataBean> squads;

    public SquadListAdapter(Context context, List<SquadListResponse.ResponseBean.DataBean> squads) {
        this.context = context;
        this.squads = squads;
    }

    @Override
    public SquadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_squad_list, parent, false);
        return new SquadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SquadViewHolder holder, int position) {
        // Final so the click listener opens the item bound now; a recycled holder gets a new
        // listener on its next bind.
        final SquadListResponse.ResponseBean.DataBean squad = squads.get(position);
        holder.tvGymName.setText(squad.getGym_name());
        holder.tvTime.setText(Utils.getInstance().convertTimeZones(squad.getRaid_on(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a"));
        // Example: a total of 3 shows as "3 " followed by the joined_user text.
        holder.tvMembers.setText(squad.getTotal_goings() + " " + context.getString(R.string.joined_user));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SquadDetailActivity.class);
                // The whole squad object goes in the intent under Constant.SQUAD.
                intent.putExtra(Constant.SQUAD, squad);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return squads.size();
    }

    class SquadViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGymName, tvTime, tvMembers;

        public SquadViewHolder(View itemView) {
            super(itemView);
            tvGymName = (TextView) itemView.findViewById(R.id.item_squad_list_tv_gym_name);
            tvTime = (TextView) itemView.findViewById(R.id.item_squad_list_tv_time);
            tvMembers = (TextView) itemView.findViewById(R.id.item_squad_list_tv_members);
        }
    }
}
