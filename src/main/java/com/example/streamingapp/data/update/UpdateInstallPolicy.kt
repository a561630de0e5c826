/*
 * Holds the pure rules behind package install intents.
 */
package com.example.streamingapp.data.update

import android.content.Intent

object UpdateInstallPolicy {
    fun installIntentAction(): String = Intent.ACTION_INSTALL_PACKAGE

    /**
     * Prefers a listed system installer found in candidates, then any candidate containing
     * packageinstaller in any case, and otherwise returns null.
     */
    fun preferredInstallerPackage(candidates: List<String>): String? =
        knownSystemInstallers.firstOrNull(candidates::contains)
            ?: candidates.firstOrNull { it.contains("packageinstaller", ignoreCase = true) }

    /**
     * True only from API 26 onward, and only when installs can't yet be requested.
     */
    fun permissionRequired(
        sdkInt: Int,
        canRequestInstalls: Boolean,
    ): Boolean = sdkInt >= android.os.Build.VERSION_CODES.O && !canRequestInstalls

    private val knownSystemInstallers = listOf(
        "com.google.android.packageinstaller",
        "com.android.packageinstaller",
    )
}
