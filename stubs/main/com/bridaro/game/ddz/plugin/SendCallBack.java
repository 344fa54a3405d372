// Stand-in for the doudizhu (landlord) game plugin (com.bridaro.game.ddz.*), which is not served: how a message the game sends through the host ends.
package com.bridaro.game.ddz.plugin;

public interface SendCallBack {

    void sendSuccess();

    void sendFailed();
}
