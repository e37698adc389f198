/*
 * Callback for taps and long presses on an item at a list position.
 */
package com.os.goraid.delegate;

import android.view.View;

/**
 * Interface for click event.
 */
public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);

}
