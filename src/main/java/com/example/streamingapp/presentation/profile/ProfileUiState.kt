package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.BroadcastMessage
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.PrivacyPolicyDocument
import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.domain.model.WatchHistoryItem

/** UI state of the profile screen. */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val profile: UserProfile? = null,
    val subscription: UserSubscription? = null,
    val subscriptionError: String? = null,
    val recentHistory: List<WatchHistoryItem> = emptyList(),
    val savedTitles: List<Movie> = emptyList(),
    val savedTitlesError: String? = null,
    // Latest broadcast messages and how many of them are unread.
    val recentBroadcasts: List<BroadcastMessage> = emptyList(),
    val unreadBroadcasts: Int = 0,
    val detailEngagementConsent: Boolean = false,
    val detailConsentSaving: Boolean = false,
    val error: String? = null,
    val deletingAccount: Boolean = false,
    val accountDeleted: Boolean = false,
    val deletionError: String? = null,
    val policy: PrivacyPolicyDocument? = null,
    val policyLoading: Boolean = false,
    val policyError: String? = null,
)
