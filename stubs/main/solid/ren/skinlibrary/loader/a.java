// Stand-in for the obfuscated skin library (solid.ren.skinlibrary.*) the customer-service chat SDK
// uses, which is not served: the skin loader: it tells whether a skin's file is in the skin
// folder; it loads and applies no skin.
package solid.ren.skinlibrary.loader;

import android.content.Context;

import java.io.File;

import solid.ren.skinlibrary.e;
import solid.ren.skinlibrary.b.b;

public final class a {

    private static a instance;

    private Context context;

    private a() {
    }

    public static synchronized a e() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public synchronized void a(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Would load the skin in use; listener may be null. */
    public void a(e listener) {
    }

    /** Whether the skin's file is in the skin folder. */
    public synchronized boolean c(String skin) {
        return context != null && new File(b.a(context), skin).exists();
    }

    /** Adds a skin the app offers. */
    public void d(String skin) {
    }
}
