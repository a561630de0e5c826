package com.example.streamingapp.presentation.chat

import android.content.Context
import android.os.Looper
import java.time.Duration
import com.example.streamingapp.data.chat.ChatApi
import com.example.streamingapp.data.chat.ChatInvalidationClient
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.chat.ChatRepositoryImpl
import com.example.streamingapp.data.chat.ContentResolverVoiceUploadSource
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.StubBackend
import stubs.backend.User

/**
 * The stub backend with signed-in users, and for each of them the app's chat repository as
 * ChatModule builds it (chat API, voice uploads from the app cache, realtime socket on the API
 * origin), pointed at the stub.
 */
class ChatStub {
    val backend = StubBackend().start()
    val store get() = backend.store
    val context: Context get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()

    inner class Member(name: String) {
        val user = User("u-${store.nextId()}", "${name.lowercase()}@example.com", null, "secret-pass", name, name.lowercase())
            .also { store.users[it.id] = it }
        val id get() = user.id
        val token = store.newSession(user)
        val api: ChatApi = api()
        val repository = ChatRepositoryImpl(
            api = api,
            voiceUploads = ContentResolverVoiceUploadSource(context),
            invalidations = ChatInvalidationClient(api, http, ChatModule.socketUrl(backend.baseUrl), token),
        )

        inline fun <reified T> api(): T = Retrofit.Builder()
            .baseUrl(backend.baseUrl)
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(T::class.java)
    }

    /** Two members who accepted each other's friend request: their direct chat's uid. */
    suspend fun directChat(a: Member, b: Member): String {
        a.repository.sendFriendRequest(b.id)
        b.repository.acceptFriendRequest(b.repository.getIncomingFriendRequests().single().publicUid)
        return a.repository.getChats().single { it.title == b.user.name }.publicUid
    }

    fun shutdown() = backend.shutdown()
}

/**
 * Runs the main looper (where viewModelScope works) until the condition holds. The looper's clock
 * moves on with the real one, so the app's delays on the main thread end as they would on a device.
 */
fun awaitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}
