/*
 * Starts a private stub backend per instance, registers one user with a session, and builds the
 * app's discovery repository, durable event queue, refresh coordinator and view model on top of
 * it. Every API is created with Retrofit and Gson over an OkHttp client whose interceptor adds the
 * bearer token when one is given. shutdown stops this backend, so each test gets its own.
 * awaitValue and awaitTrue poll for results that the view model produces on other threads.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.data.discovery.DiscoveryRemoteApi
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.data.events.BehaviorEventApi
import com.example.streamingapp.data.events.BehaviorEventQueuePolicy
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import java.io.File
import java.nio.file.Files
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.StubBackend
import stubs.backend.User

/** The stub backend with one signed-in user, and the app's discovery classes pointed at it. */
class DiscoveryStub {
    val backend = StubBackend().start()
    val user = User("u-${backend.store.nextId()}", "sara@example.com", "09120000000", "secret-pass", "Sara")
        .also { backend.store.users[it.id] = it }
    val token = backend.store.newSession(user)

    /**
     * A signed-out API passes null, so its requests go out with no Authorization header.
     */
    inline fun <reified T> api(signedIn: Boolean = true): T = api(token.takeIf { signedIn })

    /** The API signed in as another user of the backend. */
    inline fun <reified T> backendApi(other: User): T = api(backend.store.newSession(other))

    /**
     * Because T is reified, each call can create the Retrofit interface named by its type
     * argument; every call builds a new client and Retrofit instance.
     */
    inline fun <reified T> api(bearer: String?): T = Retrofit.Builder()
        .baseUrl(backend.baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(if (bearer != null) request.newBuilder().header("Authorization", "Bearer $bearer").build() else request)
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(T::class.java)

    fun repository(signedIn: Boolean = true) =
        RemoteDiscoveryRepository(api<DiscoveryRemoteApi>(signedIn), api<PreparedRecommendationApi>(signedIn))

    val events = DurableUserEventRepository(
        File(Files.createTempDirectory("events").toFile(), "queue.json"),
        api<BehaviorEventApi>(), BehaviorEventQueuePolicy(), System::currentTimeMillis,
    )

    val coordinator = RecommendationRefreshCoordinator(user.id) { null }

    fun viewModel(signedIn: Boolean = true) =
        DiscoveryViewModel(repository(signedIn), events, signedIn, refreshCoordinator = coordinator)

    fun shutdown() = backend.shutdown()
}

/** Waits up to fifteen seconds for probe to give a non-null value. */
fun <T : Any> awaitValue(probe: () -> T?): T {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        // Returns the first non-null value; null keeps polling every 20 ms until the deadline,
        // when check throws.
        probe()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "condition not reached" }
        Thread.sleep(20)
    }
}

/**
 * true.takeIf turns false into null, so a boolean probe becomes awaitValue's non-null signal.
 */
fun awaitTrue(probe: () -> Boolean) { awaitValue { true.takeIf { probe() } } }
