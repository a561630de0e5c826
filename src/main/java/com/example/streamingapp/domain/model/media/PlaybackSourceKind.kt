package com.example.streamingapp.domain.model.media

/** How a source is delivered: one progressive file, or an HLS playlist of segments. */
enum class PlaybackSourceKind { FILE, HLS }
