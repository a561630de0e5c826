/*
 * Lists video resolutions from lowest to highest, so ordinal order follows resolution order.
 */
package com.example.streamingapp.domain.model

/**
 * VideoQuality — model đại diện cho một độ phân giải video.
 */
enum class VideoQuality {
    P360,
    P480,
    P720,
    P1080,
    P4K,
}
