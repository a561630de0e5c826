/*
 * Classifies a published version code against the installed one by plain numeric order, as
 * AVAILABLE, CURRENT or OLDER.
 */
package com.example.streamingapp.domain.update

object UpdateVersionPolicy {
    fun compare(publishedVersionCode: Long, installedVersionCode: Long): UpdateAvailability = when {
        publishedVersionCode > installedVersionCode -> UpdateAvailability.AVAILABLE
        publishedVersionCode == installedVersionCode -> UpdateAvailability.CURRENT
        else -> UpdateAvailability.OLDER
    }
}
