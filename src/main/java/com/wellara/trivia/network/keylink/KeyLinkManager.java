/*
 * Periodically fetches a key-link configuration and hands it to the address stores and a local
 * cache. startPeriodicRefresh schedules refresh on the IO executor. Each refresh requests the
 * model through WebService, and each successful result goes to applyModel. applyModel pushes
 * non-empty address lists into AddressPool and SaServerList and replaces cachedModel.
 * findNewServerUrl answers lookups from that cache and returns null until the first successful
 * fetch.
 */
package com.wellara.trivia.network.keylink;

import android.text.TextUtils;

import com.wellara.trivia.connection.saip.SaServerList;
import com.wellara.trivia.connection.user.address.AddressPool;
import com.wellara.trivia.util.CrashReportAction1;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.quavatro.ingkee.network.http.result.ModelResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Action1;

public class KeyLinkManager {
    /**
     * Guards writes to cachedModel; volatile lets other threads see the latest model when they
     * read it.
     */
    private static final Object LOCK = new Object();
    private static volatile KeyLinkModel cachedModel = null;

    private static void applyModel(KeyLinkModel keyLinkModel) {
        // Null or empty lists are skipped, so a response without addresses keeps the stored ones,
        // yet the cache is still replaced by the new model.
        boolean z2 = keyLinkModel.uaip != null && !keyLinkModel.uaip.isEmpty();
        boolean z3 = keyLinkModel.saip != null && !keyLinkModel.saip.isEmpty();
        if (z2) {
            AddressPool.updateAddresses(keyLinkModel.uaip);
        }
        if (z3) {
            SaServerList.saveIpList(keyLinkModel.saip);
        }
        synchronized (LOCK) {
            cachedModel = keyLinkModel;
        }
    }

    private static void refresh() {
        LogUtils.log("刷新关键业务路径");
        // Error notifications go to CrashReportAction1 tagged "requestKeyLink", not to the success
        // path.
        WebService.fetchKeyLink().subscribe(new Action1<ModelResult<KeyLinkModel>>() {
            @Override
            public void call(ModelResult<KeyLinkModel> cVar) {
                handleResult(cVar);
            }

            public void handleResult(ModelResult<KeyLinkModel> cVar) {
                boolean z;
                // A null result, a failed status or a missing model all leave the stores and the
                // cache as they were.
                if (cVar == null || !cVar.isSuccess() || cVar.getModel() == null) {
                    z = true;
                } else {
                    z = false;
                }
                if (!z) {
                    KeyLinkManager.applyModel(cVar.getModel());
                }
            }
        }, new CrashReportAction1("requestKeyLink"));
    }

    public static void startPeriodicRefresh() {
        // First refresh after 2 seconds, then every 10 seconds.
        RxExecutors.Io.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                KeyLinkManager.refresh();
            }
        }, 2, 10, TimeUnit.SECONDS);
    }

    public static String findNewServerUrl(String str) {
        // Null is returned for an empty key, before any successful fetch, or when the cached list
        // is empty.
        if (TextUtils.isEmpty(str) || cachedModel == null || cachedModel.newserver == null || cachedModel.newserver.size() == 0) {
            return null;
        }
        // The first matching key wins, so with duplicate keys the earlier entry's url is returned;
        // null entries are skipped.
        for (KeyLinkModel.HighPriorityService highPriorityService : cachedModel.newserver) {
            if (highPriorityService != null && str.equals(highPriorityService.key)) {
                return highPriorityService.url;
            }
        }
        return null;
    }
}
