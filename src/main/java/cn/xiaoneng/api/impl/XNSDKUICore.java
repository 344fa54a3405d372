package cn.xiaoneng.api.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.xiaoneng.funcplus.FunctionSettingsBody;

import java.util.ArrayList;
import java.util.List;

/**
 * UI-side helpers of the facade: runtime permissions and the plus-panel entries added by the host.
 */
public class XNSDKUICore {

    private static XNSDKUICore instance = null;

    /**
     * Host entries in the order added; entries are matched by display name, so a name is kept
     * once.
     */
    private final List<FunctionSettingsBody> plusFunctions = new ArrayList<>();

    public static synchronized XNSDKUICore getInstance() {
        if (instance == null) {
            instance = new XNSDKUICore();
        }
        return instance;
    }

    private XNSDKUICore() {
    }

    /**
     * Returns 0 when every permission is granted. Otherwise the missing ones are requested with
     * requestCode and 1 is returned, so the caller stops until the user has answered.
     */
    public int setPermissions(Activity activity, int requestCode, String[] permissions) {
        if (activity == null || permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return 0;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return 1;
    }

    /**
     * Adds a host entry to the plus panel; a name already added is ignored.
     */
    public void addPlusFunction(String name, int icon) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        synchronized (plusFunctions) {
            for (FunctionSettingsBody body : plusFunctions) {
                if (name.equals(body.functionName)) {
                    return;
                }
            }
            FunctionSettingsBody body = new FunctionSettingsBody();
            body.functionName = name;
            body.functionIcon = icon;
            body.plusFunctionType = 1;
            body.functionPosition = plusFunctions.size();
            plusFunctions.add(body);
        }
    }

    /**
     * The host entries, as a new list the caller may change.
     */
    public List<FunctionSettingsBody> getAllDefaultPlusFunctions(Context context) {
        synchronized (plusFunctions) {
            return new ArrayList<>(plusFunctions);
        }
    }
}
