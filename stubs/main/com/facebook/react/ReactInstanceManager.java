// Stand-in for React Native's runtime (com.facebook.react.*), which is not served (no JS engine and
// no bundle here): one React instance. It makes the React context and
// the packages' modules, follows the hosting activity, and lets the host call a
// module's @ReactMethod by module and method name (what JavaScript would do), e.g. from a test:
// callNativeMethod("IKCRNavigateBridgeModule", "open", "trivia://..."). It keeps the bundle file the host names.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        this.application = application;
        this.packages = packages;
        this.jsBundleFile = jsBundleFile;
    }

    /** The bundle file this instance loads (ReactNativeHost.getJSBundleFile), or null for the app's own. */
    public String getJSBundleFile() {
        return jsBundleFile;
    }

    /** The React context, made with the packages' modules on first use. */
    public synchronized ReactContext getCurrentReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        return reactContext;
    }

    public void onHostResume(Activity activity) {
        getCurrentReactContext().onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        getCurrentReactContext().onHostDestroy(activity);
    }

    public synchronized NativeModule getNativeModule(String name) {
        getCurrentReactContext();
        return modules.get(name);
    }

    /** Calls the module's @ReactMethod of that name taking args.length arguments. */
    public Object callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getAnnotation(ReactMethod.class) == null || !method.getName().equals(methodName)
                    || method.getParameterTypes().length != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], types[i]);
            }
            try {
                method.setAccessible(true);
                return method.invoke(module, values);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName + " with " + args.length + " arguments");
    }

    /** JavaScript numbers arrive as any Number; a method may take them as int, double, ... */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        return value;
    }
}
