/*
 * Shows a full-screen dialog listing gyms in a RecyclerView, with a search button and
 * pull-to-refresh. The list arrives through newInstance in the fragment arguments, initView reads
 * it back and builds the adapter, and setAdapter swaps in a new list later. Refresh, place search
 * results and gym selection all go to the hosting activity, which must implement
 * SwipeRefreshLayout.OnRefreshListener and SelectGymListener or the casts throw
 * ClassCastException. A tapped row reports its position to the activity and closes the dialog.
 */
package com.os.goraid.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.os.goraid.R;
import com.os.goraid.adapter.GymDialogAdapter;
import com.os.goraid.delegate.ClickListener;
import com.os.goraid.delegate.SelectGymListener;
import com.os.goraid.responsemodel.findgyms.Datum;

import java.io.Serializable;
import java.util.List;

public class GymDialogFragment extends DialogFragment implements View.OnClickListener, ClickListener {
    /**
     * The place search is started from the activity, so its result arrives in the activity's
     * onActivityResult under this code, not in this fragment.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private RecyclerView gymRecyclerView;
    SwipeRefreshLayout gymListSwipeRefresh;
    GymDialogAdapter gymDialogAdapter;
    ImageButton searchBt;
    List<Datum> gymLists;

    public static GymDialogFragment newInstance(List<Datum> gymLists) {
        Bundle args = new Bundle();
        // The cast throws ClassCastException at once if the list's class does not implement
        // Serializable; an ArrayList passes.
        args.putSerializable("data", (Serializable) gymLists);
        GymDialogFragment fragment = new GymDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog window exists, and stretches it to fill the
        // screen in both directions; the other window attributes are copied over unchanged.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_gym_dialog_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Reads back the list stored by newInstance; the adapter shows this list until setAdapter
        // replaces it.
        gymLists = (List<Datum>) getArguments().getSerializable("data");

        searchBt = (ImageButton) rootView.findViewById(R.id.search_bt);
        gymListSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.gym_list_swipe_refresh);
        gymRecyclerView = (RecyclerView) rootView.findViewById(R.id.gym_recycler_view);
        gymRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        gymDialogAdapter = new GymDialogAdapter(getActivity(), gymLists, this);
        gymRecyclerView.setAdapter(gymDialogAdapter);


        searchBt.setOnClickListener(this);
        gymListSwipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search_bt:
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(getActivity());
                    // If Play Services is missing or needs repair, the builder throws, the
                    // exception is caught, and the tap has no visible effect.
                    getActivity().startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    // TODO: Handle the error.
                } catch (GooglePlayServicesNotAvailableException e) {
                    // TODO: Handle the error.
                }
                break;
        }
    }

    /**
     * Only valid after onCreateView, because gymRecyclerView stays null until initView runs. A
     * fresh adapter replaces the old one rather than updating it.
     */
    public void setAdapter(List<Datum> gymLists) {
        this.gymLists = gymLists;
        gymDialogAdapter = new GymDialogAdapter(getActivity(), gymLists, this);
        gymRecyclerView.setAdapter(gymDialogAdapter);
    }

    /**
     * Stops the refresh spinner; the reload itself runs in the activity's refresh listener.
     */
    public void hideRefreshLayout() {
        gymListSwipeRefresh.setRefreshing(false);
    }

    /**
     * Adapter callback: the position indexes the list currently shown, and the dialog closes only
     * after the activity has handled the selection.
     */
    @Override
    public void onClick(View view, int position) {
        ((SelectGymListener) getActivity()).onGymSelectListener(position);
        dismiss();
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongClick(View view, int position) {

    }
}
