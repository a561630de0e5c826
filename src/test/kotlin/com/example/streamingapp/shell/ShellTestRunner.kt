package com.example.streamingapp.shell

import androidx.compose.ui.platform.AndroidUiDispatcher
import java.lang.reflect.Method
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.runners.model.FrameworkMethod
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubs.backend.StubBackend

/**
 * Robolectric with one stub backend for the whole run, started outside the sandbox before any
 * application is created: the app reads its API base URL (system property
 * streamingapp.apiBaseUrl) and update package origin (streamingapp.updateOrigin) when BuildConfig is
 * first loaded, which happens as the application starts. The stub's classes and this runner are shared with the sandbox (not re-loaded there),
 * so the tests see the same backend the app talks to.
 */
class ShellTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        stub
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubs.backend")
            .doNotAcquireClass(ShellTestRunner::class.java.name)
            .doNotAcquireClass("${ShellTestRunner::class.java.name}\$Companion")
            .build()

    override fun getTestLifecycleClass() = FreshUiDispatcher::class.java

    /**
     * Compose's AndroidUiDispatcher.Main is one per JVM. When a test ends with a dispatch of it still
     * to run, Robolectric's reset drops the looper message and the Choreographer callback that would
     * run it, but the dispatcher still counts them as posted and never posts again: the next test's
     * activity then waits for ever on the splash. Before each test this marks nothing posted and
     * dispatches once, which posts afresh and runs what was left waiting (dropping it would not do:
     * Compose's global snapshot notifier, one per JVM too, may be among it).
     */
    class FreshUiDispatcher : DefaultTestLifecycle() {
        override fun beforeTest(method: Method) {
            val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
            synchronized(field("lock").get(main)) {
                field("scheduledTrampolineDispatch").setBoolean(main, false)
                field("scheduledFrameDispatch").setBoolean(main, false)
            }
            main.dispatch(EmptyCoroutineContext, Runnable {})
            super.beforeTest(method)
        }
    }

    companion object {
        val stub: StubBackend by lazy {
            StubBackend().start().also {
                System.setProperty("streamingapp.apiBaseUrl", it.baseUrl.removeSuffix("v1/"))
                System.setProperty("streamingapp.updateApiBaseUrl", it.baseUrl.removeSuffix("v1/"))
                System.setProperty("streamingapp.updateOrigin", it.releaseOrigin)
            }
        }
    }
}
