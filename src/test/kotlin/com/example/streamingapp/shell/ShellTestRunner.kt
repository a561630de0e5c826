package com.example.streamingapp.shell

import org.junit.runners.model.FrameworkMethod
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
