package com.example.streamingapp.domain.model.media

/** How a playable or downloadable source is delivered: an HLS playlist or one plain file. */
enum class PlaybackSourceKind { FILE, HLS }
