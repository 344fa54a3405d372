/*
 * Installs a process-wide RxJava error handler whose render method turns values carried by errors
 * into readable text. It has special forms for HttpResult responses and for collections.
 * safeToString backs every branch, so a failing formatter falls back to toString.
 */
package com.wellara.trivia.util;

import com.quavatro.ingkee.base.utils.ObjectFormatter;
import com.quavatro.ingkee.base.utils.guava.Joiner;
import com.quavatro.ingkee.network.http.response.HttpResult;

import java.util.Collection;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

public class RxErrorHandlerSetup {
	public static void registerErrorHandler() {
		// RxJavaPlugins keeps a single error handler and throws IllegalStateException on a second
		// registration, so this must run once per process.
		RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
			@Override
			protected String render(Object o) throws InterruptedException {
				String result = "";
				if (o == null) {
					return "null";
				} else {
					// Prints the current thread's stack trace to standard error on every non-null
					// render.
					Thread.dumpStack();
					if (o instanceof HttpResult) {
						Object object = ((HttpResult) o).getResult();
						String msg = ((HttpResult) o).getMessage();
						int code = ((HttpResult) o).getCode();

						Object params = ((HttpResult) o).getParams();

						// Labels and values are joined with no separator, and nulls appear as
						// NULL. For example, code 500 with message x starts with code500msgx.
						result = Joiner.on("").useForNull("NULL").join("code", code, "msg", msg, "result", safeToString(object), "params", safeToString(params));
					} else if (o instanceof Collection) {
						result = o.getClass().getSimpleName();
						Collection collection = (Collection)o;
						if (collection.isEmpty()) {
							result = "" + result;
						} else {
							// Only the first element's class is added, as a hint for the element
							// type.
							String classSimpleName = collection.iterator().next().getClass().getSimpleName();
							result = Joiner.on("").join(result, classSimpleName, safeToString(o));
						}
					} else {
						result = safeToString(o);
					}
				}

				return result;
			}
		});
	}

	private static String safeToString(Object o) {
		String result = "";
		try {
			result = ObjectFormatter.format(o);
		} catch (Throwable e) {
			result = o == null ? "null" : o.toString();
		}
		return result;
	}
}
