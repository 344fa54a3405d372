/*
 * Tells whether code runs in the app's main process by comparing the current process name with the
 * package name. Android uses the package name as the default process name, and secondary processes
 * carry a ":suffix". The comparison sits in a Supplier wrapped by Suppliers helpers and is read
 * through isMainProcess.
 */
package com.wellara.trivia.util;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.ObjectUtils;
import com.quavatro.ingkee.base.utils.android.Processes;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

public class ProcessUtils {
	
	private static Supplier<Boolean> mainProcessSupplier = Suppliers.b(Suppliers.a(new Supplier<Boolean>() {
		@Override
		public Boolean get() {
			String process = Processes.getProcessName();
			return ObjectUtils.equal(process, ContextUtils.getPackageName());
		}}));
	
	public static boolean isMainProcess() {
		return mainProcessSupplier.get();
	}

	// 当前进程是否是推送服务进程
	private static Supplier<Boolean> pushProcessSupplier = Suppliers.b(Suppliers.a(new Supplier<Boolean>() {
		@Override
		public Boolean get() {
			String process = Processes.getProcessName();
			return ObjectUtils.equal(process, ContextUtils.getPackageName() + ":pushservice");
		}}));

}
