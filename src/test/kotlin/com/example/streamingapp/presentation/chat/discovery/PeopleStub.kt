package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.data.chat.ChatInvalidationClient
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.presentation.navigation.PeopleDiscoveryViewModelFactory
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import stubs.backend.StubBackend
import stubs.backend.User
import stubs.backend.social

/** The stub backend with its users, and the app's people repository signed in as any of them. */
class PeopleStub(val backend: StubBackend = StubBackend().start()) {
    val social get() = backend.store.social
    val titles = backend.store.catalog.titles.map { it.id }

    /** A user with these social settings, as profile/social holds them. */
    fun user(name: String, vararg settings: Pair<String, Any?>): User =
        backend.store.nextId().let { id -> User("u-$id", "${name.lowercase()}$id@example.com", null, "secret-pass", name) }.also {
            backend.store.users[it.id] = it
            social.settingsOf(it.id).putAll(settings)
        }

    /**
     * The people repository over the app's people API. The app also hands it the chat invalidation
     * socket; that socket's first signal reloads the feeds in the background, which would race the
     * steps below, so the jobs are driven here without it, unless [live].
     */
    fun repository(user: User, live: Boolean = false): RemotePeopleDiscoveryRepository {
        val token = backend.store.newSession(user)
        val invalidations = if (!live) null else ChatInvalidationClient(
            NetworkModule.createChatApi(baseUrl = backend.baseUrl, tokenProvider = { token }), http, ChatModule.socketUrl(backend.baseUrl), token)
        return RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(baseUrl = backend.baseUrl, tokenProvider = { token }), invalidations)
    }

    /** The view model as the People routes create it, through PeopleDiscoveryViewModelFactory. */
    fun viewModel(user: User): PeopleDiscoveryViewModel {
        val token = backend.store.newSession(user)
        val recommendationApi = NetworkModule.createPreparedRecommendationApi(baseUrl = backend.baseUrl, tokenProvider = { token })
        val recommendations = RemoteRecommendationRepository(recommendationApi) { user.id }
        return PeopleDiscoveryViewModelFactory(
            repository(user),
            RemoteDiscoveryRepository(NetworkModule.createDiscoveryApi(baseUrl = backend.baseUrl, tokenProvider = { token }), recommendationApi),
            RecommendationRefreshCoordinator(user.id) { recommendations.getActiveGeneration() },
        ).create(PeopleDiscoveryViewModel::class.java)
    }

    private val http = OkHttpClient()

    /** Posts a movie comment the way the details page does, and gives its id. */
    fun movieComment(author: User, titleId: String, body: String): String {
        val request = Request.Builder().url("${backend.baseUrl}movies/$titleId/comments")
            .header("Authorization", "Bearer ${backend.store.newSession(author)}")
            .post("""{"body":"$body"}""".toRequestBody("application/json".toMediaType())).build()
        return http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["id"].asString }
    }

    /** The movie comments of a title as the details area serves them. */
    fun movieComments(titleId: String): String {
        val me = user("Reader")
        val request = Request.Builder().url("${backend.baseUrl}movies/$titleId/comments")
            .header("Authorization", "Bearer ${backend.store.newSession(me)}").build()
        return http.newCall(request).execute().use { it.body!!.string() }
    }

    fun shutdown() = backend.shutdown()
}

/** Waits until the state satisfies the condition, and returns that state. */
fun PeopleDiscoveryViewModel.awaitState(condition: (PeopleDiscoveryUiState) -> Boolean): PeopleDiscoveryUiState =
    runBlocking { withTimeoutOrNull(10_000) { state.first(condition) } } ?: throw AssertionError("the state never matched: ${state.value}")

/** Waits until the first refresh has finished. */
fun PeopleDiscoveryViewModel.awaitLoaded(): PeopleDiscoveryUiState = awaitState { !it.isLoading && it.loadingSections.isEmpty() }

val PUBLIC = "profileVisibility" to "PUBLIC"
val DISCOVERABLE = "discoverable" to true
