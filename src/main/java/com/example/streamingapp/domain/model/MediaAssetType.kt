/*
 * Enumerates the two kinds of media asset: still images and trailers.
 */
package com.example.streamingapp.domain.model

enum class MediaAssetType {
    IMAGE,
    TRAILER
}
