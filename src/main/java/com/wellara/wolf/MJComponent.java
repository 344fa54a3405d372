/*
 * Process-wide registry for the UserInfoInterface that the host app registers. AppActivity reads
 * it for every host call and treats null as not registered.
 */
package com.wellara.wolf;

public class MJComponent {

    private static MJComponent mjComponent = null;

    private MJComponent() {
    }

    /**
     * The instance is created once, under the class lock, on first request.
     */
    public static MJComponent getInstance() {
        if (mjComponent == null) {
            synchronized (MJComponent.class) {
                if (mjComponent == null) {
                    mjComponent = new MJComponent();
                }
            }
        }
        return mjComponent;
    }

    private UserInfoInterface userInfoInterface;

    public void registerComponent(UserInfoInterface userInfoInterface) {
        // A later registration replaces the earlier one, and passing null unregisters.
        this.userInfoInterface = userInfoInterface;
    }

    public UserInfoInterface getUserInfoInterface() {
        return userInfoInterface;
    }
}
