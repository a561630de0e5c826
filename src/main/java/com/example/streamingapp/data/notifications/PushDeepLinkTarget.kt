/*
 * The screens that PushNotificationContract.deepLinkTarget maps a link to; only Chat carries data,
 * the path identifier that matched its pattern.
 */
package com.example.streamingapp.data.notifications

sealed interface PushDeepLinkTarget {
    data class Chat(val chatUid: String) : PushDeepLinkTarget
    data object Social : PushDeepLinkTarget
    data object Recommendations : PushDeepLinkTarget
    data object Trending : PushDeepLinkTarget
    data object Downloads : PushDeepLinkTarget
    data object Subscription : PushDeepLinkTarget
    data object Security : PushDeepLinkTarget
}
