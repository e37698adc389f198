package com.os.goraid.fragment;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Shared base of the app's fragments: a permission check.
 */
public abstract class BaseFragment extends Fragment {

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
