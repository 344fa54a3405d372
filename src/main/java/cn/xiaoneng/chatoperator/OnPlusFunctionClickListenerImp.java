/*
 * Handles plus-panel function clicks by opening NtSettingsActivity when the title equals the
 * settings label, and ignores every other title.
 */
package cn.xiaoneng.chatoperator;

import android.content.Context;
import android.content.Intent;

import cn.xiaoneng.api.inf.outer.OnPlusFunctionClickListener;
import cn.xiaoneng.nsettings.NtSettingsActivity;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

public class OnPlusFunctionClickListenerImp implements OnPlusFunctionClickListener {

    @Override
    public void onPlusFunctionClick(String title) {
        // A null title throws here, and the activity is started only when the global application
        // context is set.
        if (title.equals("设置")) {
            Context context = GlobalUtilFactory.appContext;
            if (context != null) {
                Intent intent = new Intent(context, NtSettingsActivity.class);
                // Starting an activity from an application context rather than an activity
                // requires FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }
    }
}
