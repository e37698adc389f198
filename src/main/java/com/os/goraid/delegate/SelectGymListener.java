/*
 * Callback telling the host which gym position the user picked.
 */
package com.os.goraid.delegate;

public interface SelectGymListener {
    void onGymSelectListener(int position);
}
