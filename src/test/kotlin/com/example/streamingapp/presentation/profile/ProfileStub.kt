package com.example.streamingapp.presentation.profile

import android.content.Context
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.data.payment.WebCheckoutApi
import org.robolectric.RuntimeEnvironment
import stubs.backend.StubBackend
import stubs.backend.User

/**
 * The stub backend on stub.port, where the app's API setting points (pom.xml), with one signed-in
 * user; the app's own API factories and auth store reach it.
 */
class ProfileStub(name: String = "Sara") {
    val backend = StubBackend.shared
    val user = User("u-${backend.store.nextId()}", "${name.lowercase()}@example.com", "09120000000", "secret-pass", name)
        .also { backend.store.users[it.id] = it }
    val token = backend.store.newSession(user)
    val context: Context get() = RuntimeEnvironment.getApplication()
    val authStore: AuthStore by lazy { AuthStore(context).also { it.setSession(token, user.id) } }
    val streaming: StreamingApi by lazy { NetworkModule.createApi(tokenProvider = { token }) }
    val checkout: WebCheckoutApi by lazy { NetworkModule.createWebCheckoutApi { token } }
    val cards: CardPaymentApi by lazy { NetworkModule.createCardPaymentApi { token } }

    fun shutdown() {}
}
