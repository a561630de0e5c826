/*
 * Storage failures, listed in the order downloadStorageProblem tests them.
 */
package com.example.streamingapp.data.media

enum class DownloadStorageProblem {
    DIRECTORY_REQUIRED,
    DIRECTORY_UNAVAILABLE,
    INSUFFICIENT_SPACE
}
