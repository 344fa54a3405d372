/*
 * Runs on its own thread, asking the resolver to refresh one cache key until shouldRetry returns
 * false.
 */
package com.huawei.cloudsec.hwhttpdns.common;

import com.huawei.cloudsec.hwhttpdns.HttpDnsClient;

public class RefreshTask implements Runnable {
    private String url;
    /**
     * Holds the full cache key passed in by startFetch, not just the domain.
     */
    private String domain;
    private HttpDnsClient resolver;

    public RefreshTask(String url, String domain, HttpDnsClient resolver) {
        this.url = url;
        this.domain = domain;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        boolean needRetry = true;
        while (needRetry) {
            needRetry = resolver.shouldRetry(url, domain);
        }
        // Reached only after shouldRetry returns false.
        resolver.getLogger().log("","interrupted by some failed");
    }
}
