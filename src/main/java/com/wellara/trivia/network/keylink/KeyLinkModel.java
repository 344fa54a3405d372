/*
 * Holds the key-link response: server address lists, keyed high-priority service URLs and
 * per-protocol retry settings. Each list field starts as an immutable empty list, so it is
 * non-null unless the parsed data sets it to null, and adding to it in place would throw rather
 * than grow it.
 */
package com.wellara.trivia.network.keylink;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.Collections;
import java.util.List;

public class KeyLinkModel extends BaseModel implements ProguardKeep {
    /**
     * Searched by key in KeyLinkManager.findNewServerUrl.
     */
    public List<HighPriorityService> newserver = Collections.emptyList();
    public ProtocolRetryService request_control;
    /**
     * saip goes to SaServerList and uaip to AddressPool, each only when non-empty.
     */
    public List<String> saip = Collections.emptyList();
    public List<String> uaip = Collections.emptyList();

    public static class ProtocolItemService implements ProguardKeep {
        public String protocol;
        public int timeout;
        public String url;
    }

    public static class ProtocolRetryService implements ProguardKeep {
        public List<ProtocolItemService> answer = Collections.emptyList();

        @Override
        public String toString() {
            return "ProtocolRetryService{answer=" + this.answer + '}';
        }
    }

    public static class HighPriorityService implements ProguardKeep {
        /**
         * The empty-string defaults keep key and url non-null when they are omitted, and an empty
         * key never matches because findNewServerUrl rejects empty lookups.
         */
        public String key = "";
        public String url = "";

        @Override
        public String toString() {
            return "HighPriorityService{key='" + this.key + '\'' + ", url='" + this.url + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        return "KeyLinkModel{newserver=" + this.newserver + ", request_control=" + this.request_control + ", saip=" + this.saip + ", uaip=" + this.uaip + '}';
    }
}
