/*
 * Builds Retrofit service interfaces for the streaming backend, with one factory method per
 * interface and one base URL rule for all of them. Every default URL goes through
 * deriveChatBaseUrl, so each service resolves its relative endpoint paths under the same
 * "/api/v1/" root. Most factories wrap client() with accountBoundCallFactory and the supplied
 * token provider. All but the health service decode bodies with Gson. Each call builds a new
 * Retrofit instance, so callers who want to reuse a service should keep the returned object
 * instead of calling the factory again.
 */
package com.example.streamingapp.data.remote

import com.example.streamingapp.BuildConfig
import com.example.streamingapp.data.chat.AccessPolicyApi
import com.example.streamingapp.data.chat.ChatApi
import com.example.streamingapp.data.chat.ChatSharingApi
import com.example.streamingapp.data.details.DetailEngagementPrivacyApi
import com.example.streamingapp.data.discovery.DiscoveryRemoteApi
import com.example.streamingapp.data.editorial.EditorialApi
import com.example.streamingapp.data.editorial.EditorialCategoryApi
import com.example.streamingapp.data.editorial.EditorialSocialApi
import com.example.streamingapp.data.editorial.SavedPlaylistApi
import com.example.streamingapp.data.events.BehaviorEventApi
import com.example.streamingapp.data.home.HomeHeroApi
import com.example.streamingapp.data.payment.WebCheckoutApi
import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.social.PeopleDiscoveryApi

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no state beyond the constant root, so the factories need no particular call order.
 */
object NetworkModule {
    private val DEFAULT_BASE_URL = BuildConfig.API_BASE_URL

    /**
     * Uses the plain client() with no call factory or converter factory. Requests therefore skip
     * the token wrapper, and responses are limited to Retrofit's built-in body types.
     */
    internal fun createBackendHealthApi(): BackendHealthApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .client(client())
            .build()
            .create(BackendHealthApi::class.java)
    }

    /**
     * This factory and the ones down to createEditorialCategoryApi take no base URL argument. They
     * always target the normalized default root, and the caller must supply the token provider.
     */
    fun createWebCheckoutApi(tokenProvider: () -> String?): WebCheckoutApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebCheckoutApi::class.java)
    }

    fun createCardPaymentApi(tokenProvider: () -> String?): CardPaymentApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CardPaymentApi::class.java)
    }

    /**
     * Marked internal like the health factory, so it is visible only inside this module.
     */
    internal fun createAccessPolicyApi(tokenProvider: () -> String?): AccessPolicyApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AccessPolicyApi::class.java)
    }

    fun createHomeHeroApi(tokenProvider: () -> String?): HomeHeroApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(HomeHeroApi::class.java)
    }

    fun createSavedPlaylistApi(tokenProvider: () -> String?): SavedPlaylistApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SavedPlaylistApi::class.java)
    }

    fun createEditorialSocialApi(tokenProvider: () -> String?): EditorialSocialApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EditorialSocialApi::class.java)
    }

    fun createEditorialCategoryApi(tokenProvider: () -> String?): EditorialCategoryApi {
        return Retrofit.Builder()
            .baseUrl(deriveChatBaseUrl(DEFAULT_BASE_URL))
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EditorialCategoryApi::class.java)
    }

    /**
     * From here on the base URL is a parameter. A caller-supplied value must already end with "/",
     * because Retrofit rejects base URLs without a trailing slash; passing it through
     * deriveChatBaseUrl first meets that rule. The default token provider returns null for every
     * request.
     */
    fun createEditorialApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): EditorialApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EditorialApi::class.java)
    }

    fun createApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): StreamingApi {
        // The streaming, chat and chat-sharing factories pass true to client(), unlike every other
        // factory here. That flag is the only difference in how their calls are built.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(true), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(StreamingApi::class.java)
    }

    fun createChatApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): ChatApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(true), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ChatApi::class.java)
    }

    fun createChatSharingApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): ChatSharingApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(true), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ChatSharingApi::class.java)
    }

    // Normalizes a base URL so that it always ends with "/api/v1/".
    fun deriveChatBaseUrl(baseUrl: String): String {
        // Trailing slashes are stripped first so that inputs with or without them match the same
        // suffix checks. For example, ".../api/" and ".../api" both become ".../api".
        val trimmed = baseUrl.trimEnd('/')
        return when {
            trimmed.endsWith("/api") -> "$trimmed/v1/"
            // Input that is already normalized comes back unchanged, so calling this twice is
            // harmless. For example, ".../api/v1/" trims to ".../api/v1" and is returned as
            // ".../api/v1/".
            trimmed.endsWith("/api/v1") -> "$trimmed/"
            else -> "$trimmed/api/v1/"
        }
    }

    /**
     * Built like the editorial factory: it uses client() without the flag and accepts an optional
     * base URL.
     */
    fun createPeopleDiscoveryApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): PeopleDiscoveryApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PeopleDiscoveryApi::class.java)
    }

    fun createPreparedRecommendationApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): PreparedRecommendationApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PreparedRecommendationApi::class.java)
    }

    fun createBehaviorEventApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): BehaviorEventApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BehaviorEventApi::class.java)
    }

    /**
     * Uses an expression body but builds the service exactly as the block-bodied factories do.
     */
    fun createDetailEngagementPrivacyApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): DetailEngagementPrivacyApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .callFactory(accountBoundCallFactory(client(), tokenProvider))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(DetailEngagementPrivacyApi::class.java)

    /**
     * Kotlin evaluates default argument expressions on every call, so the default base URL is
     * recomputed from DEFAULT_BASE_URL each time this runs without one.
     */
    fun createDiscoveryApi(
        baseUrl: String = deriveChatBaseUrl(DEFAULT_BASE_URL),
        tokenProvider: () -> String? = { null }
    ): DiscoveryRemoteApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(accountBoundCallFactory(client(), tokenProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DiscoveryRemoteApi::class.java)
    }
}
