/*
 * Runs app-script JavaScript on J2V8 runtimes that are kept per event-loop thread, behind a
 * swappable static executor instance. initializeJsEngine builds a runtime on each loop thread with
 * console, a shared anchor object, require and timeouts, and stores it in thread-locals.
 * runScriptInner compiles the script source into a function and calls it on the event loop with a
 * context, the params and a done-callback. Shutting down releases each thread's runtime.
 * killInstance swaps in a null-object executor that ignores every call.
 */
package com.prirero.android.appscripts.v8;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alexii.j2v8debugger.StethoHelper;
import com.alexii.j2v8debugger.V8Helper;
import com.alexii.j2v8debugger.V8HelperKt;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.debug.DebugHandler;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.appscripts.v8.context.JavaAnchorOfJsSharedForAsEvent;
import com.prirero.android.appscripts.v8.debugger.AsSourceProvider;
import com.prirero.android.appscripts.v8.utils.V8LoggingCallableDecorator;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import io.alicorn.v8.V8JavaAdapter;
import io.alicorn.v8.V8JavaObjectUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

/**
 * Holds the process-wide executor in the static field instance, which is replaced on re-init and
 * on kill.
 */
public class V8AsExecutor extends BaseAsExecutor {
    protected static final String TAG = V8AsExecutor.class.getSimpleName();
    protected static V8AsExecutor instance;

    static {
        // Requests one JS loop thread; the debug preference is read here once, when the class
        // loads.
        setJsLoopThreadsCount(1);

        if (isDebugExpected()) {
            V8Helper.INSTANCE.enableDebugging();
            StethoHelper.INSTANCE.setScriptSourceProvider(new AsSourceProvider());
        }
    }

    private static boolean isDebugExpected() {
        // Debugging stays off unless the stored preference is true.
        return getDefaultPreferences().getBoolean("debugInProduction", false);
    }

    private static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
    }

    @NonNull
    @Override
    protected JsEngine<?, ?> getJsEngine() {
        return V8JsEngine.INSTANCE;
    }

    public static V8AsExecutor getInstance() {
        // Lazily creates the executor on first access; once killed, the non-null null-state
        // instance is returned until reInitInstance replaces it.
        if (instance == null) {
            instance = createAsExecutorInner();
        }

        return instance;
    }

    @Override
    public void reInitInstance() throws ExecutionException {
        reInitInstanceStatic();
    }

    @WorkerThread
    synchronized private static void reInitInstanceStatic() throws ExecutionException {
        // The previous executor is shut down before it is replaced, so its runtimes are released
        // rather than dropped.
        if (instance != null) {
            instance.shutdown();
        }

        instance = createAsExecutorInner();
    }

    @NonNull
    private static V8AsExecutor createAsExecutorInner() {
        return new V8AsExecutor();
    }

    @Override
    @WorkerThread
    public void killInstance() throws ExecutionException {
        killInstanceStatic();
    }

    @WorkerThread
    private static void killInstanceStatic() throws ExecutionException {
        if (instance != null) {
            instance.shutdown();
        }

        // A non-null placeholder keeps getInstance from silently creating a live executor after a
        // kill.
        instance = new NullStateAsExecutor();
    }

    /* NULL-OBJECT */
    public static class NullStateAsExecutor extends V8AsExecutor {

        @Override
        protected void initialize() {
            // do not initialize blank state executor
        }

        @Override
        public void executeAppScriptsWorker(VoidCallable callable) {
            // do nothing
        }

        @Override
        public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
            // The callable never runs; callers get the shared placeholder future instead.
            return NullStateScheduledFuture.instance;
        }

        @Override
        protected void shutdown() {
            // do not shutdown blank state executor
        }

        /**
         * The super call is skipped on purpose: no script runs and the callback is never invoked.
         */
        @SuppressLint("MissingSuperCall")
        @Override
        public void runScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callbackFunction) {
            // do nothing
        }

        @Override
        protected void clearRequireCacheAndContext() {
            // do not do this for blank state executor
        }

        @Override
        public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(final Callable<V> callable, long delayMillis) {
            return NullStateScheduledFuture.instance;
        }
    }


    private V8AsExecutor() {
    }

    /* INITIALIZE */
    @Override
    protected synchronized void initializeJsEngine() {
        // New holders on each initialization, so runtimes from an earlier initialization are not
        // reachable through them.
        threadLocalV8 = new ThreadLocal<>();
        threadLocalSharedJavaAnchorObj = new ThreadLocal<>();

        VoidCallable initializer = () -> {

            // The runtime is created on the thread running the initializer, and J2V8 ties a
            // runtime to the thread that created it.
            final V8 v8 = V8.createV8Runtime();

            if (isDebugExpected()) {
                @NonNull final DebugHandler v8Debugger = V8Helper.INSTANCE.getOrCreateV8Debugger(v8);
                StethoHelper.INSTANCE.initializeWithV8Debugger(v8Debugger, getEventLoopExecutorService());
            }

            // Java Map and List values handed to JS arrive as plain JS objects and arrays.
            V8JavaAdapter.setJsTransformation(v8, Map.class, V8ObjectUtils::toV8Object);
            V8JavaAdapter.setJsTransformation(v8, List.class, V8ObjectUtils::toV8Array);

            V8JavaAdapter.injectObject("console", new AsConsole(), v8);

            final JavaAnchorOfJsSharedForAsEvent javaAnchorOfJsSharedObject = new JavaAnchorOfJsSharedForAsEvent();
            // Injected under a generated name; the Java side keeps it in a thread-local so code on
            // the same loop thread can reach it through getSharedJavaAnchorObj.
            V8JavaAdapter.injectObject(null, javaAnchorOfJsSharedObject, v8);
            threadLocalSharedJavaAnchorObj.set(javaAnchorOfJsSharedObject);

            // Installed after console and the anchor, so modules loaded through require run in a
            // runtime that already has them.
            V8Require.createRequire(getAppScripts()).install(v8);

            V8TimeOut.INSTANCE.install(v8);

            // Stored last, so getV8 only ever returns a fully set-up runtime.
            threadLocalV8.set(v8);

        };

        executeOnEachEventLoop("initialize", initializer);
    }

    @Override
    protected void shutdownJsEngine() throws ExecutionException {
        super.shutdownJsEngine();

        // After the base shutdown, each loop thread's runtime and anchor are released.
        clearRequireCacheAndContext();
    }

    @Override
    public void cleanJsScriptsCache() {

    }

    /* V8 stuff*/
    private ThreadLocal<V8> threadLocalV8;

    @NonNull
    public V8 getV8() {
        final V8 v8 = getV8Inner();
        // Fails with thread and runtime details when the thread has no runtime, such as a non-loop
        // thread or a loop thread after clearContext.
        Verify.verifyNotNull(v8, "No V8-runtime instance for thread: " + getDebugInfo());

        return v8;
    }

    private ThreadLocal<Object> threadLocalSharedJavaAnchorObj;

    public Object getSharedJavaAnchorObj() {
        // Returns null on threads where the initializer has not run or the context was cleared.
        return threadLocalSharedJavaAnchorObj.get();
    }

    @Nullable
    private V8 getV8Inner() {
        return threadLocalV8.get();
    }

    /* MODULE.EXPORTS */
    @WorkerThread
    protected void clearRequireCacheAndContext() throws ExecutionException {
        clearRequire();
        clearContext();
    }

    private void clearRequire() {
    }

    private void clearContext() throws ExecutionException {
        final VoidCallable clearLimitedScope = () -> {
            final V8 v8 = threadLocalV8.get();
            // Adapter-held resources are released before the runtime itself; leak reporting is on
            // only in debug mode.
            V8JavaObjectUtils.releaseV8Resources(v8);
            final boolean reportMemoryLeaks = isDebugExpected();
            V8HelperKt.releaseDebuggable(v8, reportMemoryLeaks);

            // Removing the entries makes a later getV8 on this thread fail fast rather than return
            // a released runtime.
            threadLocalV8.remove();
            threadLocalSharedJavaAnchorObj.remove();
        };
        // Runs synchronously, so every thread's runtime is gone before shutdown continues.
        executeOnEachEventLoopSync("clean-up context/scope", clearLimitedScope);
    }

    /* SCRIPT RUN */
    @Override
    @SuppressWarnings("unchecked")
    protected void runScriptInner(String scriptSource, Map<String, Object> params, String jsSourceName, JsDoneToJavaCallBack callbackFunction) {

        final VoidCallable topScriptRunner = () -> {

            try {
                final V8 v8 = getV8();

                // Null params become an empty JS object.
                final V8Object v8Params = V8ObjectUtils.toV8Object(v8, CollectionHelper.nullToEmpty(params));
                final V8CallBackWrapper callBackWrapper = new V8CallBackWrapper(v8, callbackFunction);

                final JsObjectAdapter<AsContext> context = getJsEngine().newObject(AsContext.class);
                // The context is injected as a global under a generated id, then read back so it
                // can be passed as an argument.
                final String contextJsId = V8JavaAdapter.injectObject(null, context, v8);

                final V8Value jsAsContext = v8.getObject(contextJsId);

                // The script function receives exactly three arguments, in this order: context,
                // params, callback.
                final V8Array functionParams = new V8Array(v8).push(jsAsContext).push(v8Params).push(callBackWrapper);
                final V8Function v8Function = getV8Function(v8, scriptSource, jsSourceName);
                try {
                    // The runtime's global object is used as this.
                    v8Function.call(v8, functionParams);
                } finally {
                    // Released also when the script throws.
                    jsAsContext.release();
                    callBackWrapper.release();
                    v8Params.release();
                    functionParams.release();
                    v8Function.release();
                }

            } catch (Exception e) {
                try {
                    // The callback hears of the failure first; an error it throws is only logged,
                    // so the report below is still thrown.
                    callbackFunction.handleErrorResult(e);
                } catch (Throwable e1) {
                    PrireRoLog.w(TAG, "Unable to handle AS errors", e1);
                }

                // Rethrown with the source name and params attached for reporting.
                throw new SentryAppScriptsReporter.TopLevelAppScriptCallException("As failed", e, jsSourceName, params);
            }

        };
        // Queued on the event loop because the runtime exists only on loop threads.
        executeOnEventLoop(topScriptRunner);
    }

    @Override
    @NonNull
    protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
        return new V8LoggingCallableDecorator<>(callable);
    }

    @Override
    @NonNull
    public String getDebugInfo() {
        // Yields e.g. "(thread: js-1 {42}, v8-12345)", or "v8-null" / "v8-WAS-RELEASED" in place
        // of the hash.
        return "(" + getCurrentThreadDebugInfo() + ", " + getV8DebugInfo() + ")";
    }

    @NonNull
    private String getCurrentThreadDebugInfo() {
        final Thread thread = Thread.currentThread();
        return "thread: " + thread.getName() + " {" + thread.getId() + "}";
    }

    @NonNull
    private String getV8DebugInfo() {
        final V8 v8Inner = getV8Inner();
        return v8Inner != null ? "v8-" + (!v8Inner.isReleased() ? v8Inner.hashCode() : "WAS-RELEASED") : "v8-null";
    }

    /* JS */
    private static class V8CallBackWrapper extends V8Function {

        /**
         * JS arguments are converted to Java; a List is passed to onDone as its elements, and
         * anything else becomes a one-element array holding an error message. Returning null gives
         * JS undefined.
         */
        public V8CallBackWrapper(final V8 v8, final JsDoneToJavaCallBack callback) {
            super(v8, (v8Receiver, v8Parameters) -> {
                Object javaParamsObj = V8JsEngine.INSTANCE.toJavaFromJs(v8Parameters);
                if (javaParamsObj instanceof List<?>) {
                    List<?> javaParams = (List<?>) javaParamsObj;
                    callback.onDone(javaParams.toArray());
                } else {
                    callback.onDone(ImmutableList.of("Something get wrong, have not received expected args, but: " + javaParamsObj).toArray());
                }

                return null;
            });
        }
    }

    private V8Function getV8Function(V8 runtime, String jsFunctionUnknownSourceCode) {
        return getV8Function(runtime, jsFunctionUnknownSourceCode, null);
    }

    private V8Function getV8Function(V8 runtime, String jsFunctionUnknownSourceCode, @Nullable String scriptName) {
        // The source must be a function expression: "function (ctx, p, done) {...}" becomes "var x
        // = function (ctx, p, done) {...} ; x;", which evaluates to that function. Any other
        // result fails the V8Function cast.
        return (V8Function) runtime.executeObjectScript("var x = " + jsFunctionUnknownSourceCode + " ; x;", scriptName, 0);

    }

}
