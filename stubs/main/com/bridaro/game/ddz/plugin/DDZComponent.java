// Stand-in for the doudizhu (landlord) game plugin (com.bridaro.game.ddz.*), which is not served: holds the host's UserInfoInterface, through which the
// game reaches the host app; it stays null until the host registers one.
package com.bridaro.game.ddz.plugin;

public final class DDZComponent {

    private static DDZComponent instance;

    private UserInfoInterface userInfoInterface;

    private DDZComponent() {
    }

    public static synchronized DDZComponent getInstance() {
        if (instance == null) {
            instance = new DDZComponent();
        }
        return instance;
    }

    /** Replaces any earlier registration. */
    public synchronized void registerComponent(UserInfoInterface userInfoInterface) {
        this.userInfoInterface = userInfoInterface;
    }

    public synchronized UserInfoInterface getUserInfoInterface() {
        return userInfoInterface;
    }
}
