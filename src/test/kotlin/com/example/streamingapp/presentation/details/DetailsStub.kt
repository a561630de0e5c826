package com.example.streamingapp.presentation.details

import com.example.streamingapp.data.events.BehaviorEventQueuePolicy
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import java.io.File
import java.nio.file.Files
import stubs.backend.StubBackend
import stubs.backend.User

/** The stub backend with one signed-in user, and the app's repositories pointed at it as the app builds them. */
class DetailsStub(name: String = "Sara") {
    val backend = StubBackend.shared
    val user = addUser(name)
    val token = backend.store.newSession(user)
    val movies = NetworkMovieRepository(NetworkModule.createApi(backend.baseUrl) { token })
    private val eventsFile: File = Files.createTempFile("events", ".json").toFile().also { it.delete() }
    val events = DurableUserEventRepository(
        { eventsFile }, NetworkModule.createBehaviorEventApi(backend.baseUrl) { token }, BehaviorEventQueuePolicy(), System::currentTimeMillis,
    )

    fun addUser(name: String): User =
        User("u-${backend.store.nextId()}", "${name.lowercase()}@example.com", null, "secret-pass", name)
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
