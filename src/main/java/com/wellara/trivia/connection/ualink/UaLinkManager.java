/*
 * Fetches link addresses from the server and, on a usable reply, stores them and reconnects the
 * user connection. refresh builds the request and drops failed or empty replies. On the io
 * scheduler it copies each entry's address into a string list and saves that list to IpListStore.
 * If the user is logged in, it then calls ConnectionProxy.reconnect so the new list takes effect.
 */
package com.wellara.trivia.connection.ualink;

import com.wellara.trivia.connection.userconnection.IpListStore;
import com.wellara.trivia.connection.userconnection.proxy.ConnectionProxy;
import com.wellara.trivia.network.HttpRequester;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UaLinkManager {

    @RequestAnnotations.URL(value = "UA_LINK_INFO", builder = InkeDefaultURLBuilder.class)
    private static class ReqUaLinkInfoParam extends ParamEntity {

    }

    private static Observable<HttpResponse<UaLinkInfo>> requestUaLinkInfo() {
        return HttpRequester.request(new ReqUaLinkInfoParam(), new HttpResponse<UaLinkInfo>(UaLinkInfo.class), (byte) 0);
    }

    /**
     * A reply that is null, unsuccessful or has no data is filtered out, so the stream completes
     * without touching the stored list.
     */
    private static Observable<HttpResponse<UaLinkInfo>> loadUaLinkIps() {
        return requestUaLinkInfo()
                .filter(new Func1<HttpResponse<UaLinkInfo>, Boolean>() {
                    @Override
                    public Boolean call(HttpResponse<UaLinkInfo> response) {
                        return (response != null && response.success && response.getData() != null);
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<HttpResponse<UaLinkInfo>>() {
                    @Override
                    public void call(HttpResponse<UaLinkInfo> response) {
                        try {
                            UaLinkInfo uaLinkInfo = response.getData();
                            // A null or empty list leaves the stored addresses and the current
                            // connection as they are; two entries with addresses A and B give the
                            // list [A, B], in the same order.
                            if (uaLinkInfo.getIplist() != null && uaLinkInfo.getIplist().size() > 0) {
                                List<UaLinkInfo.IpListInfo> linkInfoList = uaLinkInfo.getIplist();
                                ArrayList<String> addrList = new ArrayList<>(linkInfoList.size());
                                for (UaLinkInfo.IpListInfo info : linkInfoList) {
                                    addrList.add(info.getAddr());
                                }
                                IpListStore.save(addrList);
                                if (UserManager.getInstance().isLogin()) {
                                    ConnectionProxy.reconnect();
                                }
                            }
                        } catch (Exception e) {
                            // Errors from saving or reconnecting are printed and swallowed here,
                            // so they never reach the subscriber as onError.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The Subscription is not kept, so a call cannot be cancelled, and repeated calls each issue
     * their own request.
     */
    public static void refresh() {
        loadUaLinkIps().subscribe(new DefaultSubscriber("刷新长链接ip,ua link"));
    }

}
