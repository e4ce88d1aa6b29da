// Stand-in for EasyPermissions 1.x (pub.devrel.easypermissions), not served for the support library.
// Only the members the app calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    private static final String TAG = "EasyPermissions";

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        request(host, null, rationale, requestCode, perms);
    }

    public static void requestPermissions(Fragment host, String rationale, int requestCode, String... perms) {
        request(host.getActivity(), host, rationale, requestCode, perms);
    }

    private static void request(final Activity activity, final Fragment fragment, String rationale,
                                final int requestCode, final String... perms) {
        if (activity == null) {
            return;
        }
        final Object receiver = fragment != null ? fragment : activity;
        if (hasPermissions(activity, perms)) {
            // Already granted: report it as a request whose results are all granted.
            onRequestPermissionsResult(requestCode, perms, new int[perms.length], receiver);
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= shouldShowRationale(activity, fragment, perm);
        }
        if (!showRationale) {
            ask(activity, fragment, requestCode, perms);
            return;
        }
        // A plain AlertDialog is used here, which does not survive a configuration change, while
        // the library shows the rationale in a dialog fragment that does.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ask(activity, fragment, requestCode, perms);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] denied = new int[perms.length];
                        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                        onRequestPermissionsResult(requestCode, perms, denied, receiver);
                    }
                })
                .show();
    }

    private static void ask(Activity activity, Fragment fragment, int requestCode, String[] perms) {
        if (fragment != null) {
            fragment.requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    private static boolean shouldShowRationale(Activity activity, Fragment fragment, String perm) {
        return fragment != null ? fragment.shouldShowRequestPermissionRationale(perm)
                : ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /** True if one of the (denied) permissions was refused with "never ask again". */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        return permanentlyDenied(host, null, perms);
    }

    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> perms) {
        return permanentlyDenied(host.getActivity(), host, perms);
    }

    private static boolean permanentlyDenied(Activity activity, Fragment fragment, List<String> perms) {
        if (activity == null) {
            return false;
        }
        for (String perm : perms) {
            // A permission that is already granted is skipped here, whereas the library looks only
            // at the rationale flag, so there a granted permission, whose flag is false, also
            // counts as permanently denied.
            if (!hasPermissions(activity, perm) && !shouldShowRationale(activity, fragment, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the results into granted and denied lists, hands them to every receiver that is a
     * PermissionCallbacks and, when all were granted, runs its @AfterPermissionGranted(requestCode) methods.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                // A method that takes parameters is logged and skipped here, where the library
                // throws a RuntimeException for it.
                if (method.getParameterTypes().length > 0) {
                    Log.w(TAG, "@AfterPermissionGranted method takes arguments, not run: " + method.getName());
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    Log.e(TAG, "Could not run " + method.getName(), e);
                }
            }
        }
    }
}
