/*
 * A step of the update flow that leaves the app: the system screen that allows installing
 * packages, or the package installer for a verified APK. UpdateCoordinator sends them;
 * MainActivity starts UpdateViewModel.intentFor(action) for each one.
 */
package com.example.streamingapp.domain.update

import java.io.File

sealed interface UpdateExternalAction {
    data object OpenInstallPermission : UpdateExternalAction

    data class LaunchInstaller(val file: File) : UpdateExternalAction
}
