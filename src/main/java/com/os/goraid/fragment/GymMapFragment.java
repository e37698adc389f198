/*
 * Shows gyms as custom egg markers on a map inside a parent HomeFragment. Each gym with a raid
 * gets a floating countdown popup, and tapping a marker opens an info window with gym and raid
 * details. setGymOnMap replaces the gym list and redraws every marker; each marker's tag is its
 * index in gymLists, which the popups, the info window and the join call use to read their data.
 * Popups are kept in markerPopUpWindowModels: they are hidden while the camera moves, placed again
 * when it stops, and kept hidden while the info window is open, as tracked by
 * isMarkerPopupWindowOpen and isInfoWindowOpen. The info window reuses one view and the single
 * timer field, and that timer forces a redraw each second. Tapping the info window of a raid the
 * user has not joined calls the join API and updates the local counts.
 */
package com.os.goraid.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.model.MarkerPopUpWindowModel;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.findgyms.Datum;
import com.os.goraid.responsemodel.findgyms.Raid;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GymMapFragment extends Fragment implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, View.OnClickListener {
    private static final String TAG = "GymMapFragment";
    GoogleMap googleMap;
    /**
     * Gyms now drawn on the map. Marker tags index into this list, so it has to be replaced
     * together with the markers, as setGymOnMap does.
     */
    List<Datum> gymLists;
    ImageButton gymRefreshBt;
    ImageView ivGymImage;
    PreferenceUserUtil preferenceUserUtil;
    MapView mMapView;
    /**
     * Set to true by the refresh button and back to false whenever moveCameraToCurrentLocation
     * runs.
     */
    boolean moveMapToLocation;
    /**
     * Marker whose info window was last built, kept so getInfoContents can redraw that window.
     */
    Marker infoWindowMarker;
    /**
     * Parent fragment, read for its coordinates, drawer state and child fragment list.
     */
    HomeFragment homeFragment;
    Context mContext;
    /**
     * Countdown of the open info window; at most one is kept here, and it is cancelled before a
     * new one starts and on map click, refresh, new data and destroy.
     */
    CountDownTimer timer;
    /**
     * One entry per raid marker, holding its popup, marker, measured size and countdown, so they
     * can all be placed, hidden or stopped together.
     */
    public ArrayList<MarkerPopUpWindowModel> markerPopUpWindowModels = new ArrayList<>();
    /**
     * True from the moment an info window is built until a map click or new data; while true,
     * onCameraIdle does not bring the popups back.
     */
    boolean isInfoWindowOpen = false;
    /**
     * True while the popups should be visible; closeALlMarkerPopUpWindow(false) acts only while
     * this is set.
     */
    boolean isMarkerPopupWindowOpen = false;
    /**
     * Hours, minutes and seconds padded to two digits; hours are not capped, so 100 hours prints
     * as 100.
     */
    private final static String FORMAT = "%02d:%02d:%02d";

    /**
     * Inflates the layout, reads the parent and preferences, starts the MapView and asks for the
     * map asynchronously, so googleMap stays null until onMapReady runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_gym_map, container, false);
        // The cast assumes this fragment is nested in a HomeFragment; any other parent throws
        // ClassCastException here.
        homeFragment = (HomeFragment) getParentFragment();
        preferenceUserUtil = PreferenceUserUtil.getObj(getActivity());
        mContext = getActivity();
        gymLists = new ArrayList<>();
        mMapView = (MapView) rootView.findViewById(R.id.mapview);
        gymRefreshBt = (ImageButton) rootView.findViewById(R.id.gym_refresh_bt);
        gymRefreshBt.setOnClickListener(this);
        // The MapView does not follow the fragment lifecycle by itself. It is created and resumed
        // here by hand so the map starts at once; the fragment's resume, pause, view destruction
        // and low memory are passed on to it below.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // A failed maps initialization is only printed, and the map is still requested below.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeMap();
        return rootView;

    }

    /**
     * Creates the fragment with an empty arguments bundle; it takes no parameters.
     */
    public static GymMapFragment newInstance() {
        Bundle args = new Bundle();
        GymMapFragment fragment = new GymMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The refresh button stops and hides every popup, clears the search text, and has the parent
     * reload gyms at its stored coordinates with the loader shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gym_refresh_bt:
                moveMapToLocation = true;
                // Passing true dismisses the popups even if they are already marked hidden, and it
                // stops their countdowns, since new data is on the way.
                closeALlMarkerPopUpWindow(true);
                ((MainActivity) getActivity()).search_location_et.setText("");
                ((HomeFragment) getParentFragment()).isSearching = false;
                ((HomeFragment) getParentFragment()).showLoader = true;
                ((HomeFragment) getParentFragment()).callGetGymListAPi(((HomeFragment) getParentFragment()).latitude, ((HomeFragment) getParentFragment()).longitude);
                break;
        }
    }

    /**
     * Popups sit at fixed screen pixels, so they are hidden while the camera moves to keep them
     * from drifting off their markers; their countdowns keep running.
     */
    @Override
    public void onCameraMove() {
        closeALlMarkerPopUpWindow(false);
    }

    @Override
    public void onCameraIdle() {
        // After the camera stops, each popup is placed again over its marker's new screen point,
        // unless an info window is open.
        if (!isInfoWindowOpen) {
            isMarkerPopupWindowOpen = true;
            for (int i = 0; i < markerPopUpWindowModels.size(); i++) {
                updateMarkerWindow(markerPopUpWindowModels.get(i));
            }
        }
    }

    /**
     * The marker's tag must be an index into gymLists whose gym has at least one raid, because
     * raid 0 is read without a check. This method builds the popup, starts its countdown, measures
     * it and records it in markerPopUpWindowModels.
     */
    private void showPopUpWindowOverMarker(Marker marker) {

        isMarkerPopupWindowOpen = true;

        // The tag was set to the loop index in setGymOnMap just before this call.
        final int i = (int) marker.getTag();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.layout_marker_info_window, null);

        final TextView timerTv = (TextView) popupView.findViewById(R.id.timerTv);
        final ImageView pokemonImageIv = (ImageView) popupView.findViewById(R.id.pokemon_image_iv);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Calendar raidEndTime = Calendar.getInstance();
        // When isActive is 0 the countdown targets raiddatetime, otherwise raidendtime; the info
        // window uses the same rule.
        if (gymLists.get(i).getRaids().get(0).getIsActive() == 0) {
            raidEndTime.setTime(Utils.getInstance().parseStringToDate(gymLists.get(i).getRaids().get(0).getRaiddatetime()));
        } else {
            raidEndTime.setTime(Utils.getInstance().parseStringToDate(gymLists.get(i).getRaids().get(0).getRaidendtime()));
        }

        String pokemonImageUrl = gymLists.get(i).getRaids().get(0).getPokemonImage();

        // An empty image URL hides the image view, so the popup shrinks to the timer.
        if (pokemonImageUrl.length() == 0) {
            pokemonImageIv.setVisibility(View.GONE);
        } else {
            pokemonImageIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pokemonImageUrl, pokemonImageIv, GoRaidApplication.getInstance().pokemonOptions);
        }

        // Milliseconds left until the raid time, measured against the current time that Utils
        // returns. Zero or a negative value makes the CountDownTimer finish almost at once without
        // ticking.
        long timeInterval = raidEndTime.getTimeInMillis() - Utils.getInstance().formatDateToOtherTimeZone();
        // A local timer, separate from the info window's timer field; it is stored in the model so
        // that closeALlMarkerPopUpWindow can cancel it.
        CountDownTimer timer = new CountDownTimer(timeInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                {
                    // For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720
                    // = 5 seconds, so the text is 01:02:05.
                    timerTv.setText(String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }
            }

            @Override
            public void onFinish() {

                // When a start countdown ends, only the raid's isActive flag in the list turns to
                // 1; this popup gets no new countdown until the popups are built again.
                if (gymLists.size() > 0) {
                    if (gymLists.get(i).getRaids().size() > 0) {
                        if (gymLists.get(i).getRaids().get(0).getIsActive() == 0) {
                            gymLists.get(i).getRaids().get(0).setIsActive(1);
                        } else {
                            timerTv.setText("00:00:00");
                        }
                    }
                }
            }
        }.start();

        // The popup is measured once against the screen size before it is shown. Its width and
        // height are saved in the model and used each time it is placed.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        popupView.measure(size.x, size.y);
        int mWidth = popupView.getMeasuredWidth();
        int mHeight = popupView.getMeasuredHeight();

        MarkerPopUpWindowModel markerPopUpWindowModel = new MarkerPopUpWindowModel();
        markerPopUpWindowModel.setPopupWindow(popupWindow);
        markerPopUpWindowModel.setMarker(marker);
        markerPopUpWindowModel.setHeight(mHeight);
        markerPopUpWindowModel.setWidth(mWidth);
        markerPopUpWindowModel.setTimer(timer);
        markerPopUpWindowModels.add(markerPopUpWindowModel);

        // While the parent's drawer is open, the popup is only recorded; it appears at the next
        // camera idle or map click.
        if (!homeFragment.isDrawerOpen) {
            updateMarkerWindow(markerPopUpWindowModel);
        }
    }

    /**
     * Shows the popup only if its marker lies in the visible map region and dismisses it
     * otherwise. The popup is centred horizontally on the marker's screen point and shifted down
     * by 110 dp. For example, with width 200, height 150, marker at (500, 800) and density 2, it
     * goes to x = 500 − 100 = 400 and y = 800 − 150 + 220 = 870.
     */
    private void updateMarkerWindow(MarkerPopUpWindowModel markerPopUpWindowModel) {
        if (markerPopUpWindowModel.getMarker() != null && markerPopUpWindowModel.getPopupWindow() != null) {
            if (googleMap.getProjection().getVisibleRegion().latLngBounds.contains(markerPopUpWindowModel.getMarker().getPosition())) {
                if (!markerPopUpWindowModel.getPopupWindow().isShowing()) {
                    // The fragment's root view serves as the window anchor, so this needs the view
                    // to be attached.
                    markerPopUpWindowModel.getPopupWindow().showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
                }
                final android.graphics.Point p = googleMap.getProjection().toScreenLocation(markerPopUpWindowModel.getMarker().getPosition());
                // MATCH_PARENT equals −1, which PopupWindow.update takes as keeping the current
                // width and height, so only the position changes.
                markerPopUpWindowModel.getPopupWindow().update(p.x - markerPopUpWindowModel.getWidth() / 2, p.y - markerPopUpWindowModel.getHeight() + getPixelsFromDp(getActivity(), 110), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                markerPopUpWindowModel.getPopupWindow().dismiss();
            }
        }
    }

    /**
     * With false, this only hides popups that are marked visible and leaves their countdowns
     * running. With true, it always hides them and stops every countdown. The models stay in the
     * list either way, so the popups can be shown again.
     */
    public void closeALlMarkerPopUpWindow(boolean cancelTimer) {
        if (isMarkerPopupWindowOpen || cancelTimer) {
            isMarkerPopupWindowOpen = false;
            for (int i = 0; i < markerPopUpWindowModels.size(); i++) {
                MarkerPopUpWindowModel markerPopUpWindowModel = markerPopUpWindowModels.get(i);
                if (markerPopUpWindowModel.getMarker() != null && markerPopUpWindowModel.getPopupWindow() != null) {
                    markerPopUpWindowModel.getPopupWindow().dismiss();
                }
                if (cancelTimer) {
                    if (markerPopUpWindowModel.getTimer() != null) {
                        markerPopUpWindowModel.getTimer().cancel();
                    }
                }
            }
        }
    }

    /**
     * Stops only the info window's countdown; the window itself stays as the map shows it.
     */
    public void closeInfoWindow() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * All map setup waits for onMapReady, because the map is only handed over asynchronously.
     */
    public void initializeMap() {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Camera moves and stops are routed to onCameraMove and onCameraIdle to hide and
                // re-place the popups.
                googleMap.setOnCameraMoveListener(GymMapFragment.this);
                googleMap.setOnCameraIdleListener(GymMapFragment.this);

                // For showing a move to my location button, which needs either location
                // permission. Everything below is set with or without one.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
                // One adapter, and so one shared info window view, serves every marker on this
                // map.
                googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());

                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    getActivity(), R.raw.style_json));

                    if (!success) {
                        Log.e(TAG, "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, "Can't find style. Error: ", e);
                }

                // The first view centres on the parent's coordinates; any failure there is caught
                // inside moveCameraToCurrentLocation.
                moveCameraToCurrentLocation(homeFragment.latitude, homeFragment.longitude);

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A map tap closes the info window, so here the popups are brought back
                        // over their markers and the info window's countdown is stopped.
                        if (isInfoWindowOpen) {

                            isInfoWindowOpen = false;
                            isMarkerPopupWindowOpen = true;
                            for (int i = 0; i < markerPopUpWindowModels.size(); i++) {
                                updateMarkerWindow(markerPopUpWindowModels.get(i));
                            }
                            if (timer != null) {
                                timer.cancel();
                            }
                        }

                    }
                });

                // Tapping the info window joins the raid only when the gym has a raid the user is
                // not yet going to; other taps do nothing.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        int pos = (int) marker.getTag();
                        if (gymLists.get(pos).getRaids().size() > 0) {
                            if (gymLists.get(pos).getRaids().get(0).getIsGoing().equals("0")) {
                                callJoinRaidAPi(gymLists.get(pos).getRaids().get(0).getRaidid(), pos, marker);
                            }
                        }
                    }
                });

            }
        });

    }

    /**
     * Moves the camera at once to zoom 15, bearing 60 and tilt 80 around the given point. Before
     * the map is ready it only clears moveMapToLocation, and a failure such as a null coordinate
     * is caught and printed.
     */
    public void moveCameraToCurrentLocation(Double latitude, Double longitude) {
        try {
            moveMapToLocation = false;
            if (googleMap != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).bearing(60).tilt(80).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given list object itself, not a copy. Markers are drawn only when the map is
     * ready; otherwise only the list is kept.
     */
    public void setGymOnMap(List<Datum> gymList) {
        gymLists = gymList;
        if (googleMap != null) {
            // The old popups are closed and all countdowns stopped, so no old timer reads the new
            // list. The models are cleared before new markers are added, so each model matches a
            // marker whose tag indexes the new list.
            closeALlMarkerPopUpWindow(true);
            closeInfoWindow();
            markerPopUpWindowModels.clear();
            googleMap.clear();
            // googleMap.clear removes the markers together with any open info window, so the flag
            // is reset to match.
            isInfoWindowOpen = false;
            for (int i = 0; i < gymLists.size(); i++) {
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View markerView = inflater.inflate(R.layout.layout_map_marker, null);
                ImageView eggImage = (ImageView) markerView.findViewById(R.id.layout_map_marker_iv_gym_image);
                // The egg colour follows raid level: 1 or 2 pink, 3 or 4 yellow, 5 blue. Any other
                // level leaves the layout's own image, and a gym without a raid gets pink.
                if (gymLists.get(i).getRaids().size() > 0) {
                    String raidLevel = gymLists.get(i).getRaids().get(0).getRaidlevel();
                    if (raidLevel.equals("1") || raidLevel.equals("2")) {
                        eggImage.setImageResource(R.mipmap.eggpink);
                    } else if (raidLevel.equals("3") || raidLevel.equals("4")) {
                        eggImage.setImageResource(R.mipmap.eggyellow);
                    } else if (raidLevel.equals("5")) {
                        eggImage.setImageResource(R.mipmap.eggblue);
                    }
                } else {
                    eggImage.setImageResource(R.mipmap.eggpink);
                }
                // Latitude and longitude arrive as strings; a value that does not parse throws
                // NumberFormatException out of this method. The title is the gym name and the
                // snippet its id.
                Marker gymMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(gymLists.get(i).getLatitude()), Double.parseDouble(gymLists.get(i).getLongitude()))).title(gymLists.get(i).getGymName()).snippet(gymLists.get(i).getId()).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), markerView))));
                // The index tag is how the popup, the info window and the click listener find this
                // gym in gymLists.
                gymMarker.setTag(i);

                // Only gyms with a raid get a popup, which meets the raid-0 precondition of
                // showPopUpWindowOverMarker.
                if (gymLists.get(i).getRaids().size() > 0) {
                    showPopUpWindowOverMarker(gymMarker);
                }

            }
        }

    }

    /**
     * Renders a view into a bitmap, used as a custom marker icon on the map.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        // The context must be an Activity, because it is cast to one. The view is measured and
        // laid out against the full screen, but the bitmap takes only its measured wrap-content
        // size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Without a layout pass the view's children have no positions, and draw would render
        // nothing useful.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * The MapView belongs to the fragment's view, so it is destroyed with that view and created
     * again in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Stops the info window's countdown and every popup countdown, and empties gymLists, which is
     * the list object last passed to setGymOnMap if there was one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        gymLists.clear();
        closeALlMarkerPopUpWindow(true);
    }


    /**
     * Builds one info window view at construction and fills it again for each marker, so every
     * field has to be set on each path to clear data left by the previous gym.
     */
    private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;
        /**
         * True only during the showInfoWindow call inside getInfoContents, so that getInfoWindow
         * hands back the existing view without resetting it or its countdown.
         */
        private boolean redraw;

        MyInfoWindowAdapter() {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myContentsView = inflater.inflate(R.layout.item_map_gym_detail, null);
        }


        @Override
        public View getInfoWindow(final Marker marker) {
            // The map draws the view returned here in place of its whole default frame, so
            // getInfoContents is not used for content. The timer below calls it only to redraw
            // this window each second, because a shown info window is a still image and changes to
            // its views appear only when it is shown again; such a redraw keeps the view and its timer.
            if (redraw) return myContentsView;
            // Records the marker for later redraws, marks the info window open and hides the
            // popups without stopping their countdowns.
            infoWindowMarker = marker;
            isInfoWindowOpen = true;
            if (isMarkerPopupWindowOpen) {
                closeALlMarkerPopUpWindow(false);
            }

            int i = (int) marker.getTag();

            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.gym_title_tv));
            tvTitle.setText(marker.getTitle());
            final TextView distanceTv = ((TextView) myContentsView.findViewById(R.id.distance_tv));
            // Distance is shown as given, followed by " Km".
            distanceTv.setText(gymLists.get(i).getDistance() + " Km");
            TextView tvDate = ((TextView) myContentsView.findViewById(R.id.date_tv));
            tvDate.setText(gymLists.get(i).getLastseen());
            final TextView activeRaidTv = ((TextView) myContentsView.findViewById(R.id.active_raid_tv));
            final AppCompatImageButton iAmGoingBt = (AppCompatImageButton) myContentsView.findViewById(R.id.i_am_going_bt);
            final TextView timerTv = ((TextView) myContentsView.findViewById(R.id.timerTv));
            ivGymImage = (ImageView) myContentsView.findViewById(R.id.item_map_gym_detail_iv_gym_image);
            final TextView memberGoingTv = ((TextView) myContentsView.findViewById(R.id.member_going_tv));
            final LinearLayout raidLevelLl = ((LinearLayout) myContentsView.findViewById(R.id.raid_level_ll));
            final TextView raidLevelTv = ((TextView) myContentsView.findViewById(R.id.raid_level_tv));
            final LinearLayout raidBossLl = ((LinearLayout) myContentsView.findViewById(R.id.raid_boss_ll));
            final TextView raidBossTv = ((TextView) myContentsView.findViewById(R.id.raid_boss_tv));
            final LinearLayout raidBossCpLl = ((LinearLayout) myContentsView.findViewById(R.id.raid_boss_cp_ll));
            final TextView bossEggSizeTv = ((TextView) myContentsView.findViewById(R.id.boss_egg_size_tv));
            TextView ownedByTv = (TextView) myContentsView.findViewById(R.id.owned_by_tv);
            // The owner text comes from the gym's team id.
            ownedByTv.setText(GoRaidApplication.getInstance().gymOwnerName(gymLists.get(i).getTeamId()));

            ImageLoader.getInstance().displayImage(gymLists.get(i).getUrl(), ivGymImage, GoRaidApplication.getInstance().pokemonOptions);

            if (gymLists.get(i).getRaids().size() == 0) {
                // A gym without a raid hides every raid part of the shared view and shows the pink egg.
                timerTv.setVisibility(View.GONE);
                iAmGoingBt.setVisibility(View.GONE);
                activeRaidTv.setVisibility(View.GONE);
                memberGoingTv.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggpink, 0, 0, 0);
                raidBossCpLl.setVisibility(View.GONE);
                raidBossLl.setVisibility(View.GONE);
                raidLevelLl.setVisibility(View.GONE);
            } else {
                // A gym with a raid shows the timer and the number of members going.
                timerTv.setVisibility(View.VISIBLE);
                memberGoingTv.setVisibility(View.VISIBLE);
                memberGoingTv.setText(gymLists.get(i).getRaids().get(0).getTotalGoings() + " " + getString(R.string.member_going_to_gym));

                // to clear all other timers
                if (timer != null) {
                    timer.cancel();
                }

                final Calendar raidEndTime = Calendar.getInstance();
                // This is the same start-or-end rule as the popups, and the active label appears
                // only for a running raid.
                if (gymLists.get(i).getRaids().get(0).getIsActive() == 0) {
                    raidEndTime.setTime(Utils.getInstance().parseStringToDate(gymLists.get(i).getRaids().get(0).getRaiddatetime()));
                    activeRaidTv.setVisibility(View.GONE);
                } else {
                    raidEndTime.setTime(Utils.getInstance().parseStringToDate(gymLists.get(i).getRaids().get(0).getRaidendtime()));
                    activeRaidTv.setVisibility(View.VISIBLE);
                }

                // The join button is shown only while isGoing is "0", which matches the check in
                // the info window click listener.
                if (gymLists.get(i).getRaids().get(0).getIsGoing().equals("0")) {
                    iAmGoingBt.setVisibility(View.VISIBLE);
                } else {
                    iAmGoingBt.setVisibility(View.GONE);
                }

                long timeInterval = raidEndTime.getTimeInMillis() - Utils.getInstance().formatDateToOtherTimeZone();
                // Countdown to raid start or end, refreshing the info window every second
                timer = new CountDownTimer(timeInterval, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerTv.setText(String.format(FORMAT,
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                        // Each tick triggers a redraw so the new timer text shows in the window.
                        getInfoContents(marker);
                    }

                    @Override
                    public void onFinish() {

                        // When a start countdown ends, the raid is marked active and a shown
                        // window is opened again. Since redraw is false at that point,
                        // getInfoWindow rebuilds it and starts a new countdown to the end time.
                        if (gymLists.size() > 0) {
                            if (gymLists.get(i).getRaids().get(0).getIsActive() == 0) {
                                gymLists.get(i).getRaids().get(0).setIsActive(1);
                                if (marker.isInfoWindowShown()) marker.showInfoWindow();
                            } else {
                                timerTv.setText("00:00:00");
                                getInfoContents(marker);
                            }
                        }
                    }
                }.start();

                String raidLevel = gymLists.get(i).getRaids().get(0).getRaidlevel();
                String raidBossCp = gymLists.get(i).getRaids().get(0).getRaidbosscp();
                String raidBoss = gymLists.get(i).getRaids().get(0).getPokemonName();

                // Level strings other than 1 to 5 leave whatever drawable the shared title view
                // last had.
                switch (raidLevel) {
                    case "1":
                    case "2":
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggpink, 0, 0, 0);
                        break;
                    case "3":
                    case "4":
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggyellow, 0, 0, 0);
                        break;
                    case "5":
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eggblue, 0, 0, 0);
                        break;
                }

                raidLevelLl.setVisibility(View.VISIBLE);
                raidLevelTv.setText(raidLevel);

                // An empty boss CP hides both the boss and CP rows; otherwise both show the boss
                // name and CP.
                if (raidBossCp.length() == 0) {
                    raidBossCpLl.setVisibility(View.GONE);
                    raidBossLl.setVisibility(View.GONE);
                } else {
                    raidBossCpLl.setVisibility(View.VISIBLE);
                    raidBossLl.setVisibility(View.VISIBLE);
                    raidBossTv.setText(raidBoss);
                    bossEggSizeTv.setText(raidBossCp);
                }
            }

            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The window is redrawn only while it is still shown, so a countdown that outlives its
            // window does not reopen it.
            if (infoWindowMarker != null) {
                if (infoWindowMarker.isInfoWindowShown()) {
                    redraw = true;
                    infoWindowMarker.showInfoWindow();
                    redraw = false;
                }
            }
            return null;
        }


    }

    /**
     * Shows a progress dialog and sends the user id, raid id and access token as a form map. The
     * network call runs on a new thread and its result comes back on the main thread. On status 1
     * the raid is marked joined in the local list and the views are refreshed; any other status
     * passes the message to the logout helper and shows it as a toast.
     */
    void callJoinRaidAPi(final String raidId, final int pos, final Marker marker) {
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("raid_id", raidId);
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));

            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);

            Observable<ResponseBody> joinRaidObservable = apiService.joinRaid(new ConvertJsonToMap().jsonToMap(jsonObject));

            // Observing on the main thread lets onNext and onError work with the dialog, the
            // marker and the adapters.
            joinRaidObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network error the dialog is closed and the error is only
                            // logged; the user sees no message.
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            Log.e("response", "NEXT");

                            try {
                                JSONObject jsonObj = new JSONObject(responseBody.string());
                                JSONObject responseObj = jsonObj.getJSONObject("response");
                                if (responseObj.getInt("status") == 1) {
                                    gymLists.get(pos).getRaids().get(0).setIsGoing("1");
                                    // totalGoings is parsed as an integer and raised by one, so
                                    // "4" becomes "5". A value that does not parse throws into the
                                    // catch below, after isGoing has already been set.
                                    int member = Integer.parseInt(gymLists.get(pos).getRaids().get(0).getTotalGoings());
                                    member = member + 1;
                                    gymLists.get(pos).getRaids().get(0).setTotalGoings("" + member);
                                    // Showing the window again rebuilds it through getInfoWindow,
                                    // which now hides the join button and shows the new count.
                                    marker.showInfoWindow();
                                    ((GymListFragment) homeFragment.mFragmentList.get(0)).gymAdapter.notifyDataSetChanged();
                                } else {
                                    // The server's message goes to the invalid-token logout helper
                                    // and is also shown as a toast.
                                    GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(responseObj.getString("message"));
                                    Utils.getInstance().showToast(mContext, responseObj.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            // A failure while building the request closes the dialog so it does not stay open.
            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. For example, 110 dp at
     * density 2.625 gives 288.75 + 0.5 = 289.25, which becomes 289.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
