package com.prirero.android.appscripts.core;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scripts run on event loops: single threads, each with its own JS runtime, taken in turn.
 * Background work of the script APIs runs on a worker pool. The constructor starts the loops and
 * then calls initializeJsEngine, before the subclass's field initializers run.
 */
public abstract class BaseAsExecutor extends AsExecutor {

    private static int jsLoopThreadsCount = 1;

    private final List<ScheduledExecutorService> eventLoops = new ArrayList<>();
    private final ThreadLocal<ScheduledExecutorService> currentEventLoop = new ThreadLocal<>();
    private final AtomicInteger nextEventLoop = new AtomicInteger();
    private final ExecutorService worker = Executors.newCachedThreadPool();

    /** For executors created later. */
    public static void setJsLoopThreadsCount(int count) {
        jsLoopThreadsCount = count;
    }

    protected BaseAsExecutor() {
        initialize();
    }

    @NonNull
    protected abstract JsEngine<?, ?> getJsEngine();

    protected void initialize() {
        for (int i = 0; i < jsLoopThreadsCount; i++) {
            String name = "js-loop-" + i;
            ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name));
            loop.execute(() -> currentEventLoop.set(loop));
            eventLoops.add(loop);
        }
        initializeJsEngine();
    }

    /** Sets up a runtime on every event loop (see executeOnEachEventLoop). */
    protected abstract void initializeJsEngine();

    public void executeAppScriptsWorker(VoidCallable callable) {
        worker.submit(decorateWithLogging(callable));
    }

    public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
        return nextEventLoop().submit(decorateWithLogging(callable));
    }

    /** On the calling loop (another loop when called from elsewhere), after delayMillis. */
    public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> callable, long delayMillis) {
        return getEventLoopExecutorService().schedule(decorateWithLogging(callable), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** The calling thread's loop, or the next loop for other threads. */
    protected ScheduledExecutorService getEventLoopExecutorService() {
        ScheduledExecutorService loop = currentEventLoop.get();
        return loop != null ? loop : nextEventLoop();
    }

    @Override
    public ExecutorService getCurrentEventLoopExecutorService() {
        return getEventLoopExecutorService();
    }

    private ScheduledExecutorService nextEventLoop() {
        return eventLoops.get(Math.abs(nextEventLoop.getAndIncrement() % eventLoops.size()));
    }

    protected void executeOnEachEventLoop(String taskName, VoidCallable callable) {
        for (ScheduledExecutorService loop : eventLoops) {
            loop.submit(decorateWithLogging(callable));
        }
    }

    /** Waits for the task on every loop; never call it from a loop. */
    protected void executeOnEachEventLoopSync(String taskName, VoidCallable callable) throws ExecutionException {
        List<Future<Void>> futures = new ArrayList<>();
        for (ScheduledExecutorService loop : eventLoops) {
            futures.add(loop.submit(decorateWithLogging(callable)));
        }
        for (Future<Void> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                throw new ExecutionException(taskName, e);
            }
        }
    }

    /** Frees the runtimes, then stops the loops and the worker. */
    protected void shutdown() throws ExecutionException {
        try {
            shutdownJsEngine();
        } finally {
            for (ScheduledExecutorService loop : eventLoops) {
                loop.shutdown();
            }
            worker.shutdown();
        }
    }

    protected void shutdownJsEngine() throws ExecutionException {
        cleanJsScriptsCache();
    }

    /** Forgets the loaded modules, so later requires read the app scripts again. */
    public abstract void cleanJsScriptsCache();

    protected AppScripts getAppScripts() {
        return AppScripts.INSTANCE;
    }

    @CallSuper
    @Override
    public void runScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callback) {
        runScriptInner(scriptSource, params, jsSourceName, new JsDoneToJavaCallBack(callback, getJsEngine()));
    }

    /** Runs the script on an event loop as fn(context, params, done). */
    protected abstract void runScriptInner(String scriptSource, Map<String, Object> params, String jsSourceName, JsDoneToJavaCallBack callback);

    @NonNull
    protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
        return new LoggingCallableDecorator<>(callable);
    }

    @NonNull
    public String getDebugInfo() {
        return "(thread: " + Thread.currentThread().getName() + ")";
    }

    /** The future of a task that was never run: done and cancelled. */
    public static class NullStateScheduledFuture<V> implements ScheduledFuture<V> {
        @SuppressWarnings("rawtypes")
        public static final NullStateScheduledFuture instance = new NullStateScheduledFuture();

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            return 0;
        }

        @Override
        public int compareTo(@NonNull Delayed o) {
            return Long.compare(0, o.getDelay(TimeUnit.MILLISECONDS));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return null;
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) {
            return null;
        }
    }
}
