/*
 * Lists the actions that an update screen's buttons can trigger.
 */
package com.example.streamingapp.presentation.update

enum class UpdateUiAction {
    CHECK,
    DOWNLOAD,
    CANCEL,
    INSTALL,
    OPEN_SETTINGS,
    RETRY
}
