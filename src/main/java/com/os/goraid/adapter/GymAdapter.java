/*
 * Binds a list of gyms into RecyclerView rows, showing each gym's name, distance, owning team and
 * image, plus details of its first raid with a live countdown when it has raids. Each binding of a
 * row with a raid starts a CountDownTimer kept on the view holder, and every rebind cancels that
 * timer first, so a recycled row never runs two timers. When a countdown to a raid's start ends,
 * the raid is marked active and the row is rebound, which starts a new count toward the raid's
 * end. Tapping the going button calls the join-raid endpoint and, on success, updates the cached
 * raid and rebinds that row.
 */
package com.os.goraid.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.findgyms.Datum;
import com.os.goraid.responsemodel.findgyms.Raid;
import com.os.goraid.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GymAdapter extends RecyclerView.Adapter<GymAdapter.GymViewHolder> {


    /**
     * Used for string resources, the progress dialog and toasts.
     */
    private Context context;
    /**
     * The list being shown. setGymData replaces it as a whole, while a finished start countdown
     * and a successful join change it in place and then notify only the affected row.
     */
    List<Datum> gymLists = new ArrayList<>();

    /**
     * Countdown text as hours, minutes and seconds, each zero-padded to two digits.
     */
    private static final String FORMAT = "%02d:%02d:%02d";

    /**
     * Supplies the user id and access token sent with the join request.
     */
    PreferenceUserUtil preferenceUserUtil;

    public GymAdapter(Context context, List<Datum> gymLists) {

        this.context = context;
        this.gymLists = gymLists;
        preferenceUserUtil = PreferenceUserUtil.getObj(context);


    }

    /**
     * Initialize View Components..
     *
     * @param viewHolder View Components
     * @param view       initialize View
     */
    private void initView(GymViewHolder viewHolder, View view) {

        viewHolder.itemNotificationCardview = (CardView) view
                .findViewById(R.id.item_notification_cardview);

        viewHolder.itemMapGymDetailIvGymImage = (ImageView) view
                .findViewById(R.id.item_map_gym_detail_iv_gym_image);

        viewHolder.dividerView = view.findViewById(R.id.divider_view);


        viewHolder.gymTitleTv = (TextView) view
                .findViewById(R.id.gym_title_tv);

        viewHolder.dateTv = (TextView) view
                .findViewById(R.id.date_tv);

        viewHolder.userNameTv = (TextView) view
                .findViewById(R.id.user_name_tv);

        viewHolder.memberGoingTv = (TextView) view
                .findViewById(R.id.member_going_tv);


        viewHolder.rightView = (LinearLayout) view
                .findViewById(R.id.right_view);


        viewHolder.distanceTv = (TextView) view
                .findViewById(R.id.distance_tv);


        viewHolder.iAmGoingBt = (AppCompatImageButton) view
                .findViewById(R.id.i_am_going_bt);


        viewHolder.timerTv = (TextView) view
                .findViewById(R.id.timerTv);


        viewHolder.activeRaidTv = (TextView) view
                .findViewById(R.id.active_raid_tv);

        viewHolder.raidLevelLl = (LinearLayout) view
                .findViewById(R.id.raid_level_ll);


        viewHolder.raidLevelTv = (TextView) view
                .findViewById(R.id.raid_level_tv);

        viewHolder.raidBossLl = (LinearLayout) view
                .findViewById(R.id.raid_boss_ll);


        viewHolder.raidBossTv = (TextView) view
                .findViewById(R.id.raid_boss_tv);


        viewHolder.raidBossCpLl = (LinearLayout) view
                .findViewById(R.id.raid_boss_cp_ll);


        viewHolder.bossEggSizeTv = (TextView) view
                .findViewById(R.id.boss_egg_size_tv);

        viewHolder.ownedByTv = (TextView) view
                .findViewById(R.id.owned_by_tv);

    }

    @Override
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView add the row itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_gym_row_selector, parent, false);

        return new GymViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GymViewHolder holder, final int position) {

        // Both tags are read again when the timer finishes or the button is clicked, so those
        // callbacks use the position this holder was last bound to.
        holder.timerTv.setTag(position);

        holder.iAmGoingBt.setTag(position);

        holder.distanceTv.setText(gymLists.get(position).getDistance() + " Km");

        holder.gymTitleTv.setText(gymLists.get(position).getGymName());

        // The owner label comes from the application's gymOwnerName lookup on the gym's team id.
        holder.ownedByTv.setText(GoRaidApplication.getInstance().gymOwnerName(gymLists.get(position).getTeamId()));

        ImageLoader.getInstance().displayImage(gymLists.get(position).getUrl(), holder.itemMapGymDetailIvGymImage,
                GoRaidApplication.getInstance().pokemonOptions);

        // A gym without raids hides every raid view and falls back to the pink egg icon. Otherwise
        // only the first raid in the list is ever shown.
        if (gymLists.get(position).getRaids().size() == 0) {

            // A recycled holder may still own a running timer from a previous row with a raid.
            if (holder.timer != null) {

                holder.timer.cancel();
            }

            holder.timerTv.setVisibility(View.GONE);

            holder.iAmGoingBt.setVisibility(View.GONE);

            holder.activeRaidTv.setVisibility(View.GONE);

            holder.memberGoingTv.setVisibility(View.GONE);

            holder.gymTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggpink, 0, 0, 0);

            holder.raidBossCpLl.setVisibility(View.GONE);

            holder.raidBossLl.setVisibility(View.GONE);

            holder.raidLevelLl.setVisibility(View.GONE);

        } else {

            holder.timerTv.setVisibility(View.VISIBLE);

            holder.memberGoingTv.setVisibility(View.VISIBLE);

            holder.memberGoingTv.setText(gymLists.get(position).getRaids().get(0).getTotalGoings() + " " + context.getString(R.string.member_going_to_gym));

            // This must run before a new timer is created, or the old binding's timer would keep
            // writing into the same text view.
            if (holder.timer != null) {

                holder.timer.cancel();
            }

            Calendar calendar = Calendar.getInstance();

            // isActive 0 means the raid has not started, so the count runs to raiddatetime. Any
            // other value counts to raidendtime and shows the active label.
            if (gymLists.get(position).getRaids().get(0).getIsActive() == 0) {

                calendar.setTime(Utils.getInstance().parseStringToDate(gymLists.get(position).getRaids().get(0).getRaiddatetime()));

                holder.activeRaidTv.setVisibility(View.GONE);

            } else {

                calendar.setTime(Utils.getInstance().parseStringToDate(gymLists.get(position).getRaids().get(0).getRaidendtime()));

                holder.activeRaidTv.setVisibility(View.VISIBLE);
            }


            // The button shows only while isGoing is the string "0". A successful join sets it to
            // "1", and the rebind then hides it.
            if (gymLists.get(position).getRaids().get(0).getIsGoing().equals("0")) {

                holder.iAmGoingBt.setVisibility(View.VISIBLE);

            } else {

                holder.iAmGoingBt.setVisibility(View.GONE);

            }

            // Milliseconds from the value formatDateToOtherTimeZone returns up to the target time.
            // The timer spans this interval and ticks every 1000 ms.
            long diff = calendar.getTimeInMillis() - Utils.getInstance().formatDateToOtherTimeZone();

            holder.timer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Splits the remaining time into whole hours plus the leftover minutes and
                    // seconds. For example, 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 −
                    // 3720 = 5 s, shown as "01:02:05".
                    holder.timerTv.setText(String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {

                    int pos = (int) holder.timerTv.getTag();

                    try {
                        // Any exception in this callback is printed and swallowed, so a list that
                        // changed under the timer does not propagate an error out of onFinish.
                        if (gymLists.size() > 0) {

                            // When a start countdown ends, the raid is flagged active and rebound
                            // so a fresh timer counts toward the raid's end. When an end countdown
                            // ends, the text is simply pinned at zero.
                            if (gymLists.get(pos).getRaids().get(0).getIsActive() == 0) {

                                gymLists.get(pos).getRaids().get(0).setIsActive(1);

                                notifyItemChanged(pos);

                            } else {

                                holder.timerTv.setText("00:00:00");

                            }

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }
            }.start();

            String raidLevel = gymLists.get(position).getRaids().get(0).getRaidlevel();

            String raidBossCp = gymLists.get(position).getRaids().get(0).getRaidbosscp();

            String raidBoss = gymLists.get(position).getRaids().get(0).getPokemonName();

            // Egg icon by level: 1 and 2 are pink, 3 and 4 are yellow, 5 is blue. Any other value
            // matches no case and keeps the icon the view already has.
            switch (raidLevel) {

                case "1":
                    holder.gymTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggpink, 0, 0, 0);
                    break;
                case "2":
                    holder.gymTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggpink, 0, 0, 0);
                    break;
                case "3":
                    holder.gymTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggyellow, 0, 0, 0);
                    break;
                case "4":
                    holder.gymTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggyellow, 0, 0, 0);
                    break;
                case "5":
                    holder.gymTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggblue, 0, 0, 0);
                    break;
            }

            holder.raidLevelLl.setVisibility(View.VISIBLE);

            holder.raidLevelTv.setText(raidLevel);

            // An empty boss CP hides both the boss name row and the CP row. Otherwise both are
            // shown and filled.
            if (raidBossCp.length() == 0) {

                holder.raidBossCpLl.setVisibility(View.GONE);

                holder.raidBossLl.setVisibility(View.GONE);

            } else {

                holder.raidBossCpLl.setVisibility(View.VISIBLE);

                holder.raidBossLl.setVisibility(View.VISIBLE);

                holder.raidBossTv.setText(raidBoss);

                holder.bossEggSizeTv.setText(raidBossCp);
            }

        }


        // The listener is reattached on every bind and takes the row index from the button's tag.
        holder.iAmGoingBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int p = (int) v.getTag();

                callJoinRaidAPi(gymLists.get(p).getRaids().get(0).getRaidid(), p);


            }
        });
    }

    @Override
    public int getItemCount() {
        return gymLists.size();
    }


    /**
     * Swaps in the given list reference and redraws all rows. Running timers are cancelled only as
     * each row is rebound.
     */
    public void setGymData(List<Datum> gymDataList) {

        gymLists = gymDataList;

        notifyDataSetChanged();
    }


    /**
     * Shows the progress dialog, then sends the user id, raid id and access token to joinRaid as a
     * map built from a JSONObject. pos is the row whose cached raid is updated on success.
     */
    private void callJoinRaidAPi(String raidId, final int pos) {


        GoRaidProgressDialog.getProgressDialog(context).showDialog1();

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));

            jsonObject.put("raid_id", raidId);

            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));

            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);

            ConvertJsonToMap jsonToMap = new ConvertJsonToMap();

            Observable<ResponseBody> joinRaidObservable = apiService.joinRaid(jsonToMap.jsonToMap(jsonObject));


            // The request runs on a new thread, and the callbacks run on the main thread because
            // they touch the adapter and the dialog.
            joinRaidObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {


                            // An error only closes the dialog and logs; the row stays unchanged.
                            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();

                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {

                            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();

                            Log.e("response", "NEXT");


                            try {

                                // The body is read as a JSON object whose "response" member
                                // carries the status and message.
                                JSONObject responsObject = new JSONObject(responseBody.string()).getJSONObject("response");

                                // Status 1 marks the user as going and raises the count held as a
                                // string, e.g. "4" becomes "5". It then rebinds the row so the
                                // button hides and the new count shows.
                                if (responsObject.getInt("status") == 1) {

                                    gymLists.get(pos).getRaids().get(0).setIsGoing("1");

                                    int joinedMemberCount = Integer.parseInt(gymLists.get(pos).getRaids().get(0).getTotalGoings());

                                    gymLists.get(pos).getRaids().get(0).setTotalGoings(++joinedMemberCount + "");

                                    notifyItemChanged(pos);


                                } else {

                                    // Any other status hands the server message to
                                    // logoutWhenInvalidAccessToken and then shows it as a toast.
                                    GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(responsObject.getString("message"));

                                    Utils.getInstance().showToast(context, responsObject.getString("message"));

                                }

                            } catch (JSONException e) {

                                e.printStackTrace();

                            } catch (IOException e) {

                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {

            // A failure while building the request still closes the dialog opened above.
            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();

            e.printStackTrace();

        }

    }


    class GymViewHolder extends RecyclerView.ViewHolder {

        private Subscription subscription;

        /**
         * Countdown for the row this holder currently shows. It is cancelled and replaced on each
         * bind.
         */
        private CountDownTimer timer;

        private CardView itemNotificationCardview;

        private ImageView itemMapGymDetailIvGymImage;

        private View dividerView;

        private TextView gymTitleTv, dateTv, userNameTv, memberGoingTv, distanceTv, timerTv,
                activeRaidTv, bossEggSizeTv, ownedByTv;

        private LinearLayout rightView, raidLevelLl, raidBossLl, raidBossCpLl;

        private AppCompatImageButton iAmGoingBt;

        private TextView raidLevelTv, raidBossTv;


        public GymViewHolder(View itemView) {

            super(itemView);

            initView(this, itemView);
        }
    }


}
