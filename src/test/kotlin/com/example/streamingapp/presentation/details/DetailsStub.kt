package com.example.streamingapp.presentation.details

import com.example.streamingapp.data.events.BehaviorEventQueuePolicy
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import java.io.File
import java.nio.file.Files
import stubs.backend.StubBackend
import stubs.backend.User

/**
 * The shared stub backend (on stub.port, where the app's API setting points) with one new signed-in
 * user, and the app's repositories built on the app's own API setting.
 */
class DetailsStub(name: String = "Sara") {
    val backend = StubBackend.shared
    val user = addUser(name)
    val token = backend.store.newSession(user)
    val movies = NetworkMovieRepository(NetworkModule.createApi(tokenProvider = { token }))
    private val eventsFile: File = Files.createTempFile("events", ".json").toFile().also { it.delete() }
    val events = DurableUserEventRepository(
        { eventsFile }, NetworkModule.createBehaviorEventApi(tokenProvider = { token }), BehaviorEventQueuePolicy(), System::currentTimeMillis,
    )

    fun addUser(name: String): User =
        backend.store.nextId().let { id -> User("u-$id", "${name.lowercase()}$id@example.com", null, "secret-pass", name) }
            .also { backend.store.users[it.id] = it }

    fun interaction(titleId: String) = backend.store.interaction(user.id, titleId)

    fun shutdown() {
        eventsFile.delete()
    }
}

/** Waits up to five seconds for the view model's work, done on the network threads, to reach a state. */
fun <T> awaitState(read: () -> T, done: (T) -> Boolean): T {
    val deadline = System.currentTimeMillis() + 5_000
    while (true) {
        val value = read()
        if (done(value)) return value
        check(System.currentTimeMillis() < deadline) { "state not reached: $value" }
        Thread.sleep(20)
    }
}
