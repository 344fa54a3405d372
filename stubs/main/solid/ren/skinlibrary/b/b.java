// Stand-in for the obfuscated skin library (solid.ren.skinlibrary.*) the customer-service chat SDK
// uses, which is not served: its file helpers: the folder skins are kept in, and
// copying a skin file out of the app's assets/skin into it.
package solid.ren.skinlibrary.b;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class b {

    private b() {
    }

    /** The skin folder (made if missing). */
    public static File a(Context context) {
        File dir = new File(context.getCacheDir(), "skin");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Copies assets/skin/name into dir; returns the copy's path, or null when it fails. */
    public static String a(Context context, String name, File dir) {
        File target = new File(dir, name);
        try {
            InputStream in = context.getAssets().open("skin/" + name);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.w("SkinFiles", "copy of skin " + name + " failed", e);
            target.delete();
            return null;
        }
    }
}
