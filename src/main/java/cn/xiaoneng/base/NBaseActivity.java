/*
 * FragmentActivity base whose onCreate stores itself as context and sets the layout id from
 * initLayout, so subclasses only supply that id. The first call to setOnNetWorkListener registers
 * one connectivity receiver. Each broadcast sorts the active network into disconnected, Wi-Fi or
 * other and calls the matching listener method. onDestroy unregisters the receiver.
 */
package cn.xiaoneng.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.xiaoneng.utils.common.ToastUtils;

/**
 * Base of the chat SDK's screens: sets the layout initLayout names, offers view lookup and a
 * toast, and reports network changes to an OnNetWorkListener.
 */
public abstract class NBaseActivity extends FragmentActivity {

    public interface OnNetWorkListener {
        void onWIFI();

        void onMOBILE();

        void onERROR();
    }

    protected Context context;
    private OnNetWorkListener onNetWorkListener;
    private BroadcastReceiver netReceiver;

    protected abstract int initLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(initLayout());
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void toast(String text) {
        ToastUtils.getInstance().showToast(this, text);
    }

    public void setOnNetWorkListener(OnNetWorkListener listener) {
        this.onNetWorkListener = listener;
        // Later calls only swap the listener, so the receiver is registered once.
        if (netReceiver != null) {
            return;
        }
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notifyNetStatus();
            }
        };
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void notifyNetStatus() {
        if (onNetWorkListener == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network not yet connected all
        // count as an error.
        if (info == null || !info.isConnected()) {
            onNetWorkListener.onERROR();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            onNetWorkListener.onWIFI();
        } else {
            // Any connected network type other than Wi-Fi is reported as mobile.
            onNetWorkListener.onMOBILE();
        }
    }

    @Override
    protected void onDestroy() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        super.onDestroy();
    }
}
