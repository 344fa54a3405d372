/*
 * Supplies server addresses for the user connection in a shuffled round-robin order. nextAddress
 * builds the list on demand. It prefers an IP resolved through HTTP DNS on port 80, then the
 * address set stored in preferences, then built-in defaults. updateAddresses stores a new set and
 * marks the list stale, so the next call rebuilds it. Every address is a "host:port" string parsed
 * into a pair.
 */
package com.wellara.trivia.connection.user.address;

import android.text.TextUtils;
import android.util.Pair;

import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.util.ChannelConfig;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.preference.PreferenceStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddressPool {
    private static List<Pair<String, Integer>> addresses;
    private static String lastHost = "";
    private static PreferenceStore.StringSetPreference addressCache = PreferenceStore.stringSet("userconnection.IP_LIST", Collections.<String>emptySet());
    /**
     * Not reset on reload, so after a rebuild the rotation continues from the old count into the
     * newly shuffled list.
     */
    private static int rotation = 0;
    /**
     * Volatile because updateAddresses clears it without the class lock that nextAddress holds.
     */
    private static volatile boolean addressesLoaded = false;

    /**
     * A system property with exactly three colon-separated fields contributes its first two as
     * host:port. Otherwise the test environment gets one built-in address and other environments
     * get two.
     */
    private static final Supplier<Set<String>> defaultAddresses = Suppliers.b(Suppliers.a(new Supplier<Set<String>>() {
        @Override
        public Set<String> get() {
            Set<String> addresses = new HashSet<String>();
            String[] link = System.getProperty(ServiceInfoManager.LINK_PROPERTY, "").split(":");
            if (link.length == 3) {
                addresses.add(link[0] + ":" + link[1]);
            } else if (ChannelConfig.isTestEnv()) {
                addresses.add("203.0.113.10:8080");
            } else {
                addresses.add("203.0.113.20:80");
                addresses.add("203.0.113.21:80");
            }
            return Collections.unmodifiableSet(addresses);
        }
    }));

    public static synchronized Pair<String, Integer> nextAddress() {
        // Rebuilt and shuffled on first use and again after each updateAddresses.
        if (addresses == null || !addressesLoaded) {
            addresses = loadAddresses();
            Collections.shuffle(addresses);
            addressesLoaded = true;
        }
        int size = addresses.size();
        // Example: with 2 addresses, rotation values 0, 1 and 2 pick indices 0, 1 and 0.
        Pair<String, Integer> next = addresses.get(rotation % size);
        rotation++;
        return next;
    }

    public static void updateAddresses(Collection<String> addresses){
        // An empty collection leaves both the stored set and the current list unchanged.
        if(!CollectionUtils.isEmpty(addresses)) {
            addressCache.set(new HashSet<String>(addresses));
            addressesLoaded = false;
        }
    }

    /**
     * Accepts exactly "host:port" with an integer port, e.g. "host:443" gives ("host", 443).
     * "host", "a:b:c" or a non-numeric port yields null.
     */
    private static Pair<String, Integer> parseAddress(String address) {
        Pair<String, Integer> next = null;
        String[] address1 = address.split(":");
        if (address1.length == 2) {
            String host = address1[0];
            try {
                int port = Integer.parseInt(address1[1]);
                next = Pair.create(host, port);
            } catch (NumberFormatException ignored) {
            }
        }
        return next;
    }

    /**
     * Skips entries that fail to parse, so the list may be shorter than the input or empty. It
     * returns a mutable ArrayList, which nextAddress can shuffle.
     */
    private static List<Pair<String, Integer>> parseAddresses(Collection<String> addresses) {
        ArrayList<Pair<String, Integer>> parsedAddresses = new ArrayList<Pair<String, Integer>>(addresses.size());
        for (final String address : addresses) {
            final Pair<String, Integer> parsed = parseAddress(address);

            if (parsed != null) {
                parsedAddresses.add(parsed);
            }
        }
        return parsedAddresses;
    }

    private static List<Pair<String, Integer>> loadAddresses() {
        final Set<String> addresses = addressCache.get();
        List<Pair<String, Integer>> parsedAddresses;
        // A resolved IP takes priority over every other source and is always paired with port 80.
        // An empty result or the literal "null" falls through to the stored set.
        if (ServiceInfoManager.getInstance().httpDnsEnabled) {
            // 华为盾
            String ip = ServiceInfoManager.getInstance().resolveHttpDnsIp("link_ua");
            LogUtils.log("华为盾 UA IP", ip);
            if (!TextUtils.isEmpty(ip) && !ip.equals("null")) {
                try {
                    parsedAddresses = new ArrayList<Pair<String, Integer>>(1);

                    parsedAddresses.add(Pair.create(ip, 80));
                    return parsedAddresses;
                } catch (NumberFormatException e) {
                }
            }
        }

        // Each stored address is logged before parsing. If none of them parse, the defaults are
        // used instead.
        if (!addresses.isEmpty()) {
            Iterator<String> iterator = addresses.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                LogUtils.log("华为盾 服务器下发 UA IP", next);
            }
            parsedAddresses = parseAddresses(addresses);
            if (parsedAddresses.isEmpty()) {
                parsedAddresses = parseAddresses(defaultAddresses.get());
            }
        } else {
            LogUtils.log("华为盾 默认 UA IP", "");
            parsedAddresses = parseAddresses(defaultAddresses.get());
        }
        return parsedAddresses;
    }
}
