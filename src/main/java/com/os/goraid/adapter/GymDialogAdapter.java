/*
 * Lists gym names as RecyclerView rows for a selection dialog and reports taps. Each row stores
 * its bound position as a tag, and a tap hands the row view and that position to the supplied
 * ClickListener.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.os.goraid.R;
import com.os.goraid.delegate.ClickListener;
import com.os.goraid.responsemodel.findgyms.Datum;

import java.util.ArrayList;
import java.util.List;

public class GymDialogAdapter extends RecyclerView.Adapter<GymDialogAdapter.GymViewHolder> {


    private Context context;
    List<Datum> gymLists = new ArrayList<>();

    private static final String FORMAT = "%02d:%02d:%02d";

    ClickListener clickListener;

    public GymDialogAdapter(Context context, List<Datum> gymLists,ClickListener clickListener) {

        this.context = context;
        this.gymLists = gymLists;
        // Receives every row tap. It is called directly from onClick with no null check.
        this.clickListener=clickListener;

    }

    /**
     * Initialize View Components..
     *
     * @param viewHolder View Components
     * @param view       initialize View
     */
    private void initView(GymViewHolder viewHolder, View view) {

        viewHolder.gymTitleTv = (TextView) view
                .findViewById(R.id.gym_title_tv);


    }

    @Override
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_gym_dialog_row_selector, parent, false);

        return new GymViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GymViewHolder holder, final int position) {


        holder.gymTitleTv.setText(gymLists.get(position).getGymName());

        // The tag is read at click time, so the callback gets the position this row was last bound
        // to.
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickListener.onClick(v,(int)v.getTag());
            }
        });

    }

    @Override
    public int getItemCount() {
        return gymLists.size();
    }



    class GymViewHolder extends RecyclerView.ViewHolder {


        private TextView gymTitleTv;


        GymViewHolder(View itemView) {

            super(itemView);

            initView(this, itemView);
        }
    }


}
