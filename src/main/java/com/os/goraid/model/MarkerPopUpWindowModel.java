package com.os.goraid.model;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

import com.google.android.gms.maps.model.Marker;

/**
 * One map-marker popup: its window, marker, measured size and countdown.
 */
public class MarkerPopUpWindowModel {
    private PopupWindow popupWindow;
    private Marker marker;
    private int height;
    private int width;
    private CountDownTimer timer;

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }
}
