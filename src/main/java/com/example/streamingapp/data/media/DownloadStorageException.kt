/*
 * Carries a storage problem through IOException paths so callers can recover its kind.
 */
package com.example.streamingapp.data.media

import java.io.IOException

internal class DownloadStorageException(val problem: DownloadStorageProblem) :
    IOException("Download storage unavailable")
