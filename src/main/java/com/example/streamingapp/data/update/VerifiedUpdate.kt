/*
 * Holds an update manifest together with a local file and a sha256 text value.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File

data class VerifiedUpdate(
    val manifest: UpdateManifest,
    val file: File,
    val sha256: String
)
