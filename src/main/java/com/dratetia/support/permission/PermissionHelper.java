/*
 * Sorts permissions by checkSelfPermission and the rationale flag into granted, denied and
 * denied-forever lists, and prompts through a fragment added to a FragmentActivity only when some
 * permission is still missing. prompt either answers at once from the current states or leaves the
 * fragment to ask and re-sort after the answer; each public method wraps the three lists in a
 * Sorted callback shaped for its listener type.
 */
package com.dratetia.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dratetia.support.permission.listener.PermissionResultListener;
import com.dratetia.support.permission.listener.PermissionStateListener;
import com.dratetia.support.permission.listener.SinglePermissionListener;
import com.dratetia.support.permission.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: prompts through a headless fragment and sorts the answers into granted,
 * denied (may be asked again) and denied forever (no rationale: only the settings page helps).
 * Listeners are called on the main thread.
 */
public class PermissionHelper {

    /**
     * Receives the three lists, in the order granted, denied, denied forever, once per prompt.
     */
    private interface Sorted {
        void onResult(List<PermissionItem> granted, List<PermissionItem> denied, List<PermissionItem> deniedForever);
    }

    public static void requestPermissions(Activity activity, String[] permissions, final PermissionResultListener listener) {
        prompt(activity, permissions, new Sorted() {
            @Override
            public void onResult(List<PermissionItem> granted, List<PermissionItem> denied, List<PermissionItem> deniedForever) {
                // Folds denied-forever into denied, since this listener type has no separate case.
                denied.addAll(deniedForever);
                // Both calls can happen for one request when the answers are mixed.
                if (!granted.isEmpty()) {
                    listener.onGranted(names(granted));
                }
                if (!denied.isEmpty()) {
                    listener.onDenied(names(denied));
                }
            }
        });
    }

    /**
     * Reports the current states without prompting, then onComplete.
     */
    public static void requestPermissionStates(Activity activity, String[] permissions, PermissionStateListener listener) {
        report(listener, sort(activity, permissions));
    }

    public static void requestPermission(Activity activity, String permission, final SinglePermissionListener listener) {
        prompt(activity, new String[]{permission}, new Sorted() {
            @Override
            public void onResult(List<PermissionItem> granted, List<PermissionItem> denied, List<PermissionItem> deniedForever) {
                // Exactly one of the three lists holds the single permission, so exactly one
                // callback fires.
                if (!granted.isEmpty()) {
                    listener.onGranted(granted.get(0));
                } else if (!denied.isEmpty()) {
                    listener.onDenied(denied.get(0));
                } else {
                    listener.onDeniedForever(deniedForever.get(0));
                }
            }
        });
    }

    public static void request(Context context, String[] permissions, final PermissionStateListener listener) {
        prompt(context, permissions, new Sorted() {
            @Override
            public void onResult(List<PermissionItem> granted, List<PermissionItem> denied, List<PermissionItem> deniedForever) {
                report(listener, new List[]{granted, denied, deniedForever});
            }
        });
    }

    /**
     * Calls a listener only for non-empty lists, then always calls onComplete, so onComplete comes
     * last even when everything is granted.
     */
    private static void report(PermissionStateListener listener, List<PermissionItem>[] sorted) {
        if (!sorted[0].isEmpty()) {
            listener.onGranted(sorted[0]);
        }
        if (!sorted[1].isEmpty()) {
            listener.onDenied(sorted[1]);
        }
        if (!sorted[2].isEmpty()) {
            listener.onDeniedForever(sorted[2]);
        }
        listener.onComplete();
    }

    private static String[] names(List<PermissionItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<PermissionItem>[] sort(Context context, String[] permissions) {
        List<PermissionItem>[] sorted = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
        for (String name : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            // Granted goes to 0; otherwise a shown rationale means 1 (denied) and no rationale
            // means 2 (denied forever). A non-activity context, or a permission never asked
            // before, has no rationale and lands in 2.
            int index = granted ? 0 : context instanceof Activity
                    && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, name) ? 1 : 2;
            sorted[index].add(new PermissionItem(name, granted));
        }
        return sorted;
    }

    private static void prompt(Context context, String[] permissions, Sorted sorted) {
        List<PermissionItem>[] states = sort(context, permissions);
        // Answers without a prompt below API 23 (install-time grants), from a context that cannot
        // host the fragment, or when every permission is already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof FragmentActivity)
                || states[0].size() == permissions.length) {
            sorted.onResult(states[0], states[1], states[2]);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // permissions and sorted must be set before the commit below, which runs the add
        // synchronously so onCreate can read them; allowing state loss keeps a call after
        // onSaveInstanceState from throwing.
        fragment.permissions = permissions;
        fragment.sorted = sorted;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.class.getName()).commitNowAllowingStateLoss();
    }

    /**
     * Asks once, answers, and removes itself.
     */
    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5e;
        String[] permissions;
        Sorted sorted;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null after the system recreates the fragment, since these plain fields are not
            // saved; with no callback left, the fragment removes itself without asking.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            // Re-sorts from live checks instead of reading names and grantResults, so the
            // rationale flag after the dialog decides denied versus denied forever.
            List<PermissionItem>[] states = sort(requireActivity(), permissions);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            sorted.onResult(states[0], states[1], states[2]);
        }
    }
}
