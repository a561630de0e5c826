package com.example.streamingapp.presentation.profile

import android.content.Context
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.StubBackend
import stubs.backend.User

/** The stub backend with one signed-in user, and the app's APIs and auth store pointed at it. */
class ProfileStub(name: String = "Sara") {
    val backend = StubBackend().start()
    val user = User("u-${backend.store.nextId()}", "${name.lowercase()}@example.com", "09120000000", "secret-pass", name)
        .also { backend.store.users[it.id] = it }
    val token = backend.store.newSession(user)
    val context: Context get() = RuntimeEnvironment.getApplication()
    val authStore: AuthStore by lazy { AuthStore(context).also { it.setSession(token, user.id) } }
    /** StreamingApi as the app builds it (NetworkModule), at the stub's address. */
    val streaming: StreamingApi by lazy { NetworkModule.createApi(baseUrl = backend.baseUrl, tokenProvider = { token }) }

    /** The payment APIs, whose NetworkModule factories take no address, on a plain Retrofit at the stub. */

    inline fun <reified T> api(): T = Retrofit.Builder()
        .baseUrl(backend.baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(T::class.java)

    fun shutdown() = backend.shutdown()
}
