/*
 * Plain data holder that pairs a user with a money amount kept as text.
 */
package com.wellara.trivia.winners;

import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class WinnerItemModel implements ProguardKeep {
    public UserModel user;
    public String money;
}
