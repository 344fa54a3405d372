/*
 * Declares a broadcast receiver whose onReceive ignores every broadcast it is given.
 */
package com.wellara.trivia.connection.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KAReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
