/*
 * Supplies the Fresco image pipeline with its executors: disk reads and writes share one io-pool
 * executor, decoding uses the cpu pool, background work takes its own io-pool lookup, and
 * lightweight tasks get a pool of size 1 running at background priority. Each getter returns the
 * executor fixed when the instance was built.
 */
package com.wellara.trivia.util.cache;

import android.os.Process;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.quavatro.ingkee.base.utils.concurrent.ExecutorPools;
import com.quavatro.ingkee.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import java.util.concurrent.Executor;

class ExecutorSupplierImpl implements ExecutorSupplier {

    private final Executor localStorageExecutor = ExecutorPools.io.get();
    private final Executor decodeExecutor = ExecutorPools.cpu.get();
    private final Executor backgroundExecutor = ExecutorPools.io.get();
    private final Executor lightweightExecutor = ThreadPools.newThreadPool(1, new InkeThreadFactory("Fresco-Light-Work", Process.THREAD_PRIORITY_BACKGROUND, false));

    @Override
    public Executor forLocalStorageRead() {
        return localStorageExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        // Returns the read executor, so disk reads and writes go through one pool.
        return localStorageExecutor;
    }

    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return backgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return lightweightExecutor;
    }
}
