/*
 * Lists trend scopes, each with a wire string, a Persian display label, and whether an option must
 * accompany it.
 */
package com.example.streamingapp.domain.discovery

enum class TrendScope(
    val wireValue: String,
    val label: String,
    val requiresOption: Boolean = false
) {
    GLOBAL("global", "عمومی"),
    MOVIE("content_type.movie", "فیلم"),
    SERIES("content_type.series", "سریال"),
    COUNTRY("country", "کشور", true),
    LANGUAGE("language", "زبان", true),
    GENRE("genre", "ژانر", true),
    GENRE_COMBINATION("genre_combo", "ترکیب ژانری", true),
    NEW_USERS("new_users", "تازه‌واردها", true),
    TASTE_CLUSTER("taste_cluster", "خوشه سلیقه‌ای", true),
    /**
     * Keeps the default requiresOption of false, unlike the scopes around it.
     */
    SIMILAR_USERS("similar_users_trend", "هم‌سلیقه‌ها"),
    EMERGING("emerging", "نوظهورها", true)
}
