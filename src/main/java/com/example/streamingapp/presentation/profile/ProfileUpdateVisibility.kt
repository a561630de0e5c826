package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.update.manifestOrNull

/**
 * Whether the update entry on the profile screen should render: only when
 * the available manifest's version code is newer than [installedVersion].
 */
fun showProfileUpdate(
    state: UpdateState,
    installedVersion: Long = 177L,
): Boolean = state.manifestOrNull()?.let { it.versionCode > installedVersion } == true
