package com.example.streamingapp.data.media

/** Download transport for a catalog title. */
enum class CatalogDownloadMode { OFFLINE_HLS, FILE, UNAVAILABLE }
