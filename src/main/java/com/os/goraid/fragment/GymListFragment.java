package com.os.goraid.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.adapter.GymAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.BannerListResponse;
import com.os.goraid.responsemodel.findgyms.Datum;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Page 0 of HomeFragment: the gym list with pull-to-refresh and, while ads are on, a banner.
 */
public class GymListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView ivBanner;
    public GymAdapter gymAdapter;
    List<Datum> gymLists = new ArrayList<>();
    PreferenceUserUtil preferenceUserUtil;
    String bannerId, bannerUrl;

    public static GymListFragment newInstance() {
        Bundle args = new Bundle();
        GymListFragment fragment = new GymListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gym_list, container, false);
        preferenceUserUtil = PreferenceUserUtil.getObj(getActivity());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_gym_list_srl);
        ivBanner = (ImageView) view.findViewById(R.id.fragment_gym_list_iv_banner);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_gym_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        gymAdapter = new GymAdapter(getActivity(), gymLists);
        recyclerView.setAdapter(gymAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBannerClickAPi();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl)));
            }
        });
        // KEY_HIDE_AD equal to 0 means ads are shown.
        if (preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 0) {
            callBannerListAPi();
        }
        return view;
    }

    /**
     * Like the map's refresh button: drops a searched place and reloads around the location the
     * parent stored from the last fix.
     */
    @Override
    public void onRefresh() {
        HomeFragment homeFragment = (HomeFragment) getParentFragment();
        ((MainActivity) getActivity()).search_location_et.setText("");
        homeFragment.isSearching = false;
        homeFragment.callGetGymListAPi(homeFragment.latitude, homeFragment.longitude);
        // The parent answers nothing when it has no location yet.
        if (homeFragment.latitude == 0) {
            hideRefreshLayout();
        }
    }

    /**
     * Keeps the parent's list and objects, so changes made on the map show here too.
     */
    public void setGymList(List<Datum> gymList) {
        gymLists = gymList;
        if (gymAdapter != null) {
            gymAdapter.setGymData(gymList);
        }
    }

    public void hideRefreshLayout() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void hideBanner() {
        if (ivBanner != null) {
            ivBanner.setVisibility(View.GONE);
        }
    }

    void callBannerListAPi() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<BannerListResponse> bannerListObservable = apiService.bannerList(new ConvertJsonToMap().jsonToMap(jsonObject));
            bannerListObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BannerListResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(BannerListResponse bannerListResponse) {
                            Log.e("response", "NEXT");
                            if (bannerListResponse.getResponse().getStatus() == 1) {
                                // The banner stays hidden when there is none, or when ads were
                                // removed while the list was loading.
                                if (bannerListResponse.getResponse().getData().size() > 0
                                        && preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 0) {
                                    bannerId = bannerListResponse.getResponse().getData().get(0).getId();
                                    bannerUrl = bannerListResponse.getResponse().getData().get(0).getUrl();
                                    ImageLoader.getInstance().displayImage(bannerListResponse.getResponse().getData().get(0).getImage(), ivBanner);
                                    ivBanner.setVisibility(View.VISIBLE);
                                }
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(bannerListResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(getActivity(), bannerListResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the click; the answer is only logged.
     */
    void callBannerClickAPi() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("banner_id", bannerId);
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<ResponseBody> bannerClickObservable = apiService.bannerClick(new ConvertJsonToMap().jsonToMap(jsonObject));
            bannerClickObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.e("response", "NEXT");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
