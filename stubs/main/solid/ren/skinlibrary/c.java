// Stand-in for the obfuscated skin library (solid.ren.skinlibrary.*) the customer-service chat SDK
// uses, which is not served: its settings: two switches the chat SDK turns on at
// start (nothing here reads them), and the name of the skin in use (kept in the skin
// preferences; "default" when none).
package solid.ren.skinlibrary;

import android.content.Context;

public final class c {

    public static final String DEFAULT_SKIN = "default";
    static final String KEY_SKIN_IN_USE = "skin_in_use";

    private c() {
    }

    public static void a(boolean on) {
    }

    public static void b(boolean on) {
    }

    /** The name of the skin in use. */
    public static String a(Context context) {
        return solid.ren.skinlibrary.b.e.b(context, KEY_SKIN_IN_USE, DEFAULT_SKIN);
    }
}
