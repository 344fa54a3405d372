// Stand-in for the obfuscated skin library (solid.ren.skinlibrary.*) the customer-service chat SDK
// uses, which is not served: its settings: two switches the chat SDK turns on at
// start, and the name of the skin in use (kept in the skin preferences; "default" when none).
package solid.ren.skinlibrary;

import android.content.Context;

public final class c {

    public static final String DEFAULT_SKIN = "default";
    static final String KEY_SKIN_IN_USE = "skin_in_use";

    private static boolean switchA;
    private static boolean switchB;

    private c() {
    }

    public static synchronized void a(boolean on) {
        switchA = on;
    }

    public static synchronized void b(boolean on) {
        switchB = on;
    }

    public static synchronized boolean isSwitchAOn() {
        return switchA;
    }

    public static synchronized boolean isSwitchBOn() {
        return switchB;
    }

    /** The name of the skin in use. */
    public static String a(Context context) {
        return solid.ren.skinlibrary.b.e.b(context, KEY_SKIN_IN_USE, DEFAULT_SKIN);
    }
}
