/*
 * Builds and shows a toast with a custom layout. The constructor creates a Toast, uses reflection
 * to reach its internal mTN object, takes the window LayoutParams it holds and presets them. show
 * inflates the layout once, sets window flags by orientation, pins the toast to the top across the
 * full width and shows it. make is the usual entry, and the setters return the builder for
 * chaining.
 */
package com.wellara.trivia.util.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wellara.trivia.R;

import java.lang.reflect.Field;

public class ToastBuilder {

    private Context context = null;
    private String message = "";
    private int duration = Toast.LENGTH_SHORT;
    private int animation = android.R.style.Animation_Toast;
    private Toast toast;
    /**
     * Read once in initParams, so a later rotation is not seen by this builder.
     */
    private boolean landscape = false;
    private WindowManager.LayoutParams params;
    private View view;
    private Field paramsField;
    private Object tnObject;

    private ToastBuilder(Context context) {
        // The application context is kept so the builder holds no Activity; the passed context is
        // used only when no application context exists.
        Context app = context.getApplicationContext();
        if (app != null) {
            this.context = app;
        } else {
            this.context = context;
        }

        initParams();
    }

    private void initParams() {
        landscape = (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
        tnObject = new Object();
        toast = new Toast(context);

        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            // On success, params below is the same object the toast's window uses, so later edits
            // here change the shown window; if either field lookup fails, the fallback params are
            // detached and edits to them do not reach the toast.
            tnObject = tnField.get(toast);

            // get WindowManager.LayoutParams of tnObject
            paramsField = tnObject.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            params = (WindowManager.LayoutParams) paramsField.get(tnObject);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (params == null) {
            params = new WindowManager.LayoutParams();
        }
        params.alpha = 1f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Centered here, but show replaces the gravity before every display.
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.packageName = context.getPackageName();
        params.windowAnimations = animation;

        try {
            if (isMeizu()) {
                int sdkInt = Build.VERSION.SDK_INT;
            }
        } catch (Exception e) {

        }
        params.y = 0;
    }

    private View createView() {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so its layout comes from the toast window.
        view = inflater.inflate(R.layout.hq_toast, null);

        TextView tv = (TextView) view.findViewById(R.id.toast_text);
        // The message is read only here; because show builds the view once, calling setMessage
        // after the first show does not change the text.
        tv.setText(message);
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setFocusableInTouchMode(false);

        return view;
    }

    public void show() {
        if (view == null) {
            view = createView();
        }

        if (landscape) {
            // Both branches keep the screen on and make the window neither focusable nor
            // touchable; landscape also lays the window out in screen coordinates.
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Resolved against the view's layout direction, so TOP|FILL_HORIZONTAL becomes an absolute
        // gravity in right-to-left layouts too.
        params.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, ViewCompat.getLayoutDirection(view));

        if (toast != null) {
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(params.gravity, 0, 0);
            params.windowAnimations = animation;
            toast.show();
        }
    }

    public static ToastBuilder make(Context context, String message, int duration) {
        // Duration and message are only stored here; show is where they are used.
        ToastBuilder toast = new ToastBuilder(context);
        toast.setDuration(duration);
        toast.setMessage(message);
        return toast;
    }

    public ToastBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Stores the requested duration.
     *
     * @param duration either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    public ToastBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Sets animation of the this.
     *
     * @param animation animation res for WindowManager.LayoutParams
     */
    public ToastBuilder setAnimation(int animation) {
        this.animation = animation;
        // Written straight into params, so with the reflected object the new animation applies
        // without waiting for show.
        params.windowAnimations = this.animation;
        return this;
    }

    /**
     * All three build fields must match: the manufacturer check ignores case, but the device and
     * product prefix checks do not.
     */
    private boolean isMeizu() {
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu") &&
                Build.DEVICE.startsWith("mx") &&
                Build.PRODUCT.startsWith("meizu_mx");
    }
}
