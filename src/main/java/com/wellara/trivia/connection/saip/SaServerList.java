/*
 * Chooses the host and port for the next connection attempt. On first use, or after saveIpList,
 * the list is rebuilt from one source: an HTTP DNS result when enabled, else saved addresses, else
 * built-in defaults. The list is then shuffled and handed out round-robin. nextAddress is
 * synchronized, but saveIpList only clears the volatile flag, so a new list takes effect on the
 * next nextAddress call.
 */
package com.wellara.trivia.connection.saip;

import android.text.TextUtils;
import android.util.Pair;

import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.util.ChannelConfig;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.preference.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// 连接 sa 时选择链接的IP
public class SaServerList {
    /**
     * Shuffled current candidates, replaced whole on each reload.
     */
    private static List<Pair<String, Integer>> ipList;
    private static String currentHost = "";
    private static Preferences.Value<Set<String>> ipListConfig =
            Preferences.of("trivia.sa.ip-list", Collections.<String>emptySet());
    /**
     * Keeps counting across reloads, so after a reload the rotation resumes at an offset into the
     * new list rather than at its start.
     */
    private static int rotateIndex = 0;
    private static volatile boolean listLoaded = false;
    /**
     * Computed lazily. A LINK_PROPERTY of three colon-separated parts gives one address built from
     * its first and third parts, for example "h:x:80" gives "h:80". Otherwise the test or
     * production defaults apply. The resulting set is unmodifiable.
     */
    private static final Supplier<Set<String>> defaultIps =
            Suppliers.b(Suppliers.a(new Supplier<Set<String>>() {
                @Override
                public Set<String> get() {
                    Set<String> ips = new HashSet<>();
                    String[] link = System.getProperty(ServiceInfoManager.LINK_PROPERTY, "").split(":");
                    if (link.length == 3) {
                        ips.add(link[0] + ":" + link[2]);
                    } else if (ChannelConfig.isTestEnv()) {
                        ips.add("203.0.113.10:6104");
                    } else {
                        ips.add("203.0.113.20:80");
                        ips.add("203.0.113.21:80");
                    }
                    return Collections.unmodifiableSet(ips);
                }
            }));

    public static synchronized Pair<String, Integer> nextAddress() {
        if (ipList == null || !listLoaded) {
            ipList = loadAddresses();
            Collections.shuffle(ipList);
            listLoaded = true;
        }

        // 依次轮换使用列表中的地址
        int ipCount = ipList.size();
        // The modulo wraps the rotation. With 3 addresses, successive calls return entries 0, 1,
        // 2, 0, 1 and so on.
        Pair<String, Integer> pair = ipList.get(rotateIndex % ipCount);
        rotateIndex++;
        return pair;
    }

    /**
     * Empty input is ignored. The addresses are copied into a set, so duplicates collapse, and
     * clearing listLoaded makes the next nextAddress reload.
     */
    public static void saveIpList(Collection<String> ips) {
        if (CollectionUtils.isEmpty(ips)) return;
        ipListConfig.set(new HashSet<>(ips));
        //标记为未列表未读取状态
        listLoaded = false;
    }

    /**
     * Accepts only "host:port" with exactly one colon and a numeric port. "h:80" yields (h, 80),
     * while "h", "a:b:c" and "h:x" yield null.
     */
    private static Pair<String, Integer> parseAddress(String addr) {
        String[] hostAndPort = addr.split(":");
        if (hostAndPort.length == 2) {
            String host = hostAndPort[0];
            try {
                int port = Integer.parseInt(hostAndPort[1]);
                return Pair.create(host, port);
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }

    private static List<Pair<String, Integer>> parseAddresses(Collection<String> addresses) {
        List<Pair<String, Integer>> retList = new ArrayList<>(addresses.size());

        for (String addr : addresses) {
            Pair<String, Integer> address = parseAddress(addr);
            if (address != null) retList.add(address);
        }
        return retList;
    }

    /**
     * The HTTP DNS result wins only when it is non-empty and not the text "null", and it is paired
     * with port 8081. Saved addresses are used only if at least one parses. Otherwise the defaults
     * are parsed.
     */
    private static List<Pair<String, Integer>> loadAddresses() {
        Set<String> savedIps = ipListConfig.get();
        List<Pair<String, Integer>> ipList;
        if (ServiceInfoManager.getInstance().httpDnsEnabled) {
            String ip = ServiceInfoManager.getInstance().resolveHttpDnsIp("link_sa");
            LogUtils.debug("华为盾 SA IP", ip);
            if (!TextUtils.isEmpty(ip) && !ip.equals("null")) {
                ipList = new ArrayList<>(1);
                ipList.add(Pair.create(ip, 8081));
                return ipList;
            }
        }

        if (!savedIps.isEmpty()) {
            ipList = parseAddresses(savedIps);
            if (!ipList.isEmpty()) return ipList;
        }
        ipList = parseAddresses(defaultIps.get());
        return ipList;
    }
}
