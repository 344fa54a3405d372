/*
 * Holds the account-status reply shown by the withdraw screens: display texts plus a list of
 * payout channels, each with a name, title, description and validity flag.
 */
package com.wellara.trivia.withdraw.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.List;

public class AccountStatusModel extends BaseModel {

    public String desc = null;
    public String title = null;
    public String button_content = null;
    public List<WithdrawChannelModel> channels;

    public static class WithdrawChannelModel implements ProguardKeep {
        public String channel;
        public String title;
        public String desc;
        public boolean is_valid;
    }
}
