/*
 * Creates the chat data layer the app runs on: the chat repository over the chat API, with its
 * voice uploads from the app cache and its realtime invalidation socket, and the access-policy
 * observer. Both sockets live on the API base URL's origin under /connection/websocket, over ws://
 * for an http base URL and wss:// for https, so a run pointed at 127.0.0.1 talks to that host
 * alone.
 */
package com.example.streamingapp.data.chat

import android.content.Context
import com.example.streamingapp.BuildConfig
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.networkClient
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import java.net.URI

object ChatModule {
    fun socketUrl(apiBaseUrl: String = BuildConfig.API_BASE_URL): String {
        val uri = URI(apiBaseUrl)
        val scheme = if (uri.scheme == "https") "wss" else "ws"
        return "$scheme://${uri.rawAuthority}/connection/websocket"
    }

    /**
     * One repository per signed-in token: its socket matches feed refresh signals against the
     * token given here.
     */
    fun createRepository(context: Context, tokenProvider: () -> String?): ChatRepository {
        val api = NetworkModule.createChatApi(tokenProvider = tokenProvider)
        return ChatRepositoryImpl(
            api = api,
            voiceUploads = ContentResolverVoiceUploadSource(context.applicationContext),
            invalidations = ChatInvalidationClient(api, networkClient(), socketUrl(), tokenProvider()),
        )
    }

    fun createSharingApi(tokenProvider: () -> String?): ChatSharingApi =
        NetworkModule.createChatSharingApi(tokenProvider = tokenProvider)

    fun createAccessPolicy(
        onPaymentRevision: (String, Long) -> Unit = { _, _ -> },
        onAppUpdate: (UpdateOriginConfiguration) -> Unit = {},
        onUnauthorized: (String) -> Unit,
    ): RemoteChatAccessPolicy =
        RemoteChatAccessPolicy(
            apiFactory = { token -> NetworkModule.createAccessPolicyApi { token } },
            client = networkClient(),
            socketUrl = socketUrl(),
            onUnauthorized = onUnauthorized,
            onPaymentRevision = onPaymentRevision,
            onAppUpdate = onAppUpdate,
        )
}
