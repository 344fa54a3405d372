/*
 * Checks and requests Android runtime permissions. Checks use the app context from ContextUtils.
 * When Android says any permission needs explaining and rationale text is given, a dialog comes
 * first and leads either to the request or to an immediate refusal. Activities that are both
 * FragmentActivity and PermissionCallbacks get the answer from a headless ResultFragment as
 * granted or denied lists; other activities go through ActivityCompat and
 * onRequestPermissionsResult.
 */
package com.quavatro.ingkee.base.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.quavatro.ingkee.base.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks against the app context, and requests that first explain
 * themselves (rationale dialog) when Android says the user has already refused once.
 */
public final class InkePermission {

    private InkePermission() {
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ContextUtils.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty list gives true.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult with
     * the given request code, or to its PermissionCallbacks (see request).
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... permissions) {
        // The results are ORed over all permissions, so one permission that Android wants
        // explained is enough to show the dialog.
        boolean explain = false;
        for (String permission : permissions) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!explain || rationale == null || rationale.length() == 0) {
            request(activity, permissions, requestCode);
            return;
        }
        // The dialog cannot be cancelled, so the user must press OK, which sends the request, or
        // Cancel, which refuses; a back press cannot leave the request unanswered.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refuse(activity, permissions, requestCode);
                    }
                })
                .show();
    }

    /**
     * Reports a refusal without asking Android, through the channel request() would use:
     * onPermissionsDenied with every permission, or onRequestPermissionsResult with
     * PERMISSION_DENIED for each; an activity with neither interface hears nothing.
     */
    private static void refuse(Activity activity, String[] permissions, int requestCode) {
        if (activity instanceof PermissionCallbacks && activity instanceof FragmentActivity) {
            ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(permissions));
        } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                    .onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    /**
     * An activity that implements PermissionCallbacks gets the answer through a headless fragment:
     * onPermissionsGranted when all were granted, else onPermissionsDenied with the refused ones.
     */
    private static void request(Activity activity, String[] permissions, int requestCode) {
        // Both checks must hold, because the fragment route needs a FragmentActivity's support
        // fragment manager and casts the activity to PermissionCallbacks when the result arrives.
        if (activity instanceof PermissionCallbacks && activity instanceof FragmentActivity) {
            ResultFragment fragment = new ResultFragment();
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "inke.permissions").commitNowAllowingStateLoss();
            // commitNowAllowingStateLoss attaches the fragment synchronously, so it can request at
            // once; the result then comes to this fragment rather than to the activity.
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static class ResultFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) getActivity();
            // The fragment removes itself once it has the answer, so each request adds and drops
            // its own fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result, such as an interrupted request, goes to onPermissionsDenied with an
            // empty list; any other result counts as granted only when every entry was granted.
            if (permissions.length > 0 && denied.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, Arrays.asList(permissions));
            } else {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * Implemented by an activity that takes the outcome of a request.
     */
    public interface PermissionCallbacks {
        /**
         * Receives every permission of the request, in request order.
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * Receives only the refused permissions from the fragment, or all of them when the
         * rationale dialog was cancelled.
         */
        void onPermissionsDenied(int requestCode, List<String> perms);
    }
}
