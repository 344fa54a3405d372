// Stand-in for the obfuscated skin library (solid.ren.skinlibrary.*) the customer-service chat SDK
// uses, which is not served: the skin loader: it knows the skins the app offers and
// which one is loaded (the skin in use when its file is in the skin folder, otherwise the default).
package solid.ren.skinlibrary.loader;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import solid.ren.skinlibrary.c;
import solid.ren.skinlibrary.e;
import solid.ren.skinlibrary.b.b;

public final class a {

    private static a instance;

    private Context context;
    private final Set<String> skins = new LinkedHashSet<>();
    private String loadedSkin = c.DEFAULT_SKIN;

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

    /** Loads the skin in use; listener may be null. */
    public synchronized void a(e listener) {
        if (context == null) {
            return;
        }
        String skin = c.a(context);
        loadedSkin = !c.DEFAULT_SKIN.equals(skin) && new File(b.a(context), skin).exists() ? skin : c.DEFAULT_SKIN;
    }

    /** Whether the skin's file is in the skin folder. */
    public synchronized boolean c(String skin) {
        return context != null && new File(b.a(context), skin).exists();
    }

    /** Adds a skin the app offers. */
    public synchronized void d(String skin) {
        skins.add(skin);
    }

    public synchronized Set<String> getSkins() {
        return new LinkedHashSet<>(skins);
    }

    public synchronized String getLoadedSkin() {
        return loadedSkin;
    }
}
