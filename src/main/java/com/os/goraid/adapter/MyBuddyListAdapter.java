/*
 * Adapts the user's friend list for an AdapterView such as a grid, showing each friend's full name
 * and rounded image. Tapping a cell builds a ChatBuddyDetail from that friend's id, name and image
 * and opens ChatActivity with it under Constant.BUDDY.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.activity.ChatActivity;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.responsemodel.ProfileResponse;
import com.os.goraid.tempmodel.ChatBuddyDetail;

import java.util.List;

public class MyBuddyListAdapter extends BaseAdapter {

    private Context context;

    private List<ProfileResponse.ResponseBean.DataBean.FriendBean> myBuddies;

    public MyBuddyListAdapter(Context context, List<ProfileResponse.ResponseBean.DataBean.FriendBean> myBuddies) {

        this.context = context;
        this.myBuddies = myBuddies;
    }

    @Override
    public int getCount() {
        return myBuddies.size();
    }

    @Override
    public Object getItem(int position) {
        return myBuddies.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Row ids come from the friend object's hashCode rather than from its position.
        return myBuddies.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View gridView;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled convertView is reused as is. Only when none is given is a new cell inflated.
        if (convertView == null) {

            gridView = new View(context);

            gridView = inflater.inflate(R.layout.item_my_buddy, null);


        } else {

            gridView = convertView;

        }

        // There is no holder, so both views are looked up again on every call.
        TextView textView = (TextView) gridView.findViewById(R.id.buddy_name_tv);

        RoundedImageView imageView = (RoundedImageView) gridView.findViewById(R.id.buddy_image);

        textView.setText(myBuddies.get(position).getFirst_name()
                + " " + myBuddies.get(position).getLast_name());

        ImageLoader.getInstance().displayImage(myBuddies.get(position).getImage(), imageView,
                GoRaidApplication.getInstance().options);

        // A new listener replaces the old one each time, so a reused cell opens the friend at its
        // current position.
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChatBuddyDetail chatBuddyDetail = new ChatBuddyDetail();

                chatBuddyDetail.setId(myBuddies.get(position).getId());

                // Trimming drops the joining space when a part is empty. For example, "Ana" and ""
                // give "Ana " and then "Ana". The cell's own text keeps the untrimmed form.
                chatBuddyDetail.setName((myBuddies.get(position).getFirst_name()
                        + " " + myBuddies.get(position).getLast_name()).trim());

                chatBuddyDetail.setImage(myBuddies.get(position).getImage());

                Intent intent = new Intent(context, ChatActivity.class);

                intent.putExtra(Constant.BUDDY, chatBuddyDetail);

                context.startActivity(intent);
            }
        });

        return gridView;
    }
}
