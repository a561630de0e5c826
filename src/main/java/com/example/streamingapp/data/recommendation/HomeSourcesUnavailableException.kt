/*
 * Failure listing which home sources failed; the message text is fixed.
 */
package com.example.streamingapp.data.recommendation

class HomeSourcesUnavailableException(
    val failedSources: Set<String>
) : IllegalStateException(
    "ارتباط با منابع خانه برقرار نشد؛ دوباره تلاش کنید."
)
