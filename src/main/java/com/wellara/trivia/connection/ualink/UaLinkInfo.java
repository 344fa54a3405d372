/*
 * Holds the parsed reply of the link-address request: an error code where zero means success, an
 * error message, a flag for sio use and a list of entries that each wrap one address string.
 */
package com.wellara.trivia.connection.ualink;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;

public class UaLinkInfo implements ProguardKeep {

    @SerializedName("dm_error")
    public int dm_error;
    @SerializedName("error_msg")
    public String error_msg;

    /**
     * Only the error code decides success, so a reply with code zero and a null iplist still
     * counts as successful.
     */
    public boolean isSuccess() {
        return dm_error == 0;
    }

    private ArrayList<IpListInfo> iplist;

    private boolean use_sio;

    public boolean isUse_sio() {
        return use_sio;
    }

    public void setUse_sio(boolean use_sio) {
        this.use_sio = use_sio;
    }

    public ArrayList<IpListInfo> getIplist() {
        return iplist;
    }

    public void setIplist(ArrayList<IpListInfo> iplist) {
        this.iplist = iplist;
    }

    public static class IpListInfo implements ProguardKeep {

        private String addr;

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        @Override
        public String toString() {
            return "IpListInfo{" +
                    "addr='" + addr + '\'' +
                    '}';
        }
    }
}
