/*
 * Builder that collects permission names for one activity. request checks each name; when none is
 * missing, or the release is before Android 6, it calls hasPermission with the whole list at once,
 * and otherwise it adds a headless RequestFragment that asks only for the missing ones. The
 * fragment sends the request in onAttach, splits the answer into granted and denied lists, calls
 * exactly one of hasPermission or noPermission, then removes itself.
 */
package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：XXPermissions.with(activity).permission(...).request(callback)。
 * 已全部授予时直接回调；否则由一个不可见的 Fragment 发起申请并接收结果，
 * 因此宿主 Activity 无需转发 onRequestPermissionsResult。
 */
public class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        // Duplicate names are kept and are checked and requested again.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!XXPermissionUtils.isPermissionGranted(activity, permission)) denied.add(permission);
        }
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Receives a copy of the full list, in the order given.
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Only missing permissions go to the fragment, so its granted list leaves out those
        // already held: asking for A and B with A held and B then granted gives hasPermission([B],
        // true).
        fragment.permissions = denied.toArray(new String[0]);
        fragment.callback = callback;
        // Allows the commit after the activity has saved its state; the add takes effect later, so
        // in this branch the callback never runs inside request.
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /** 发起申请并把结果交给 OnPermission，之后移除自己 */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 1025;

        String[] permissions;
        OnPermission callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (permissions == null) {
                // Re-created by the system without its request: nothing to deliver.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) return;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    // A denied permission for which no rationale should be shown is counted as
                    // permanently denied.
                    if (!shouldShowRequestPermissionRationale(names[i])) quick = true;
                }
            }
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
            } else {
                callback.noPermission(denied, quick);
            }
            // Cleared so a second result cannot call back again.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
