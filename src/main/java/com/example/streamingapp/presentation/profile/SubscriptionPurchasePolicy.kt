package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.domain.model.UserSubscription

import java.util.Locale

/** An active subscription blocks starting another purchase. */
fun UserSubscription?.blocksSubscriptionPurchase(): Boolean =
    this != null && status == SubscriptionStatus.ACTIVE

/** Maps technical plan feature keys to Persian labels. Unknown keys return the raw value. */
fun subscriptionFeatureLabel(raw: String): String = when (raw.lowercase(Locale.ROOT)) {
    "streaming", "movies", "movie_streaming", "watch" -> "پخش فیلم و سریال"
    "hd", "hd_streaming" -> "پخش با کیفیت بالا"
    "4k", "4k_streaming" -> "پخش با کیفیت 4K"
    "learning", "language_learning" -> "یادگیری زبان"
    "chat" -> "گفتگو"
    "groups", "group_chat" -> "گروه‌های گفتگو"
    "download", "downloads" -> "دانلود"
    "offline_playback" -> "تماشای آفلاین"
    "no_ads", "ad_free" -> "بدون تبلیغات"
    "watch_together" -> "تماشای گروهی"
    "recommendations", "personalized_recommendations" -> "پیشنهادهای شخصی"
    else -> raw
}
