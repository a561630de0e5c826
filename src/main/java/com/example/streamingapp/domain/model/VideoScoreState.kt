package com.example.streamingapp.domain.model

/**
 * VideoScoreState — trạng thái like/dislike của user với một video.
 */
enum class VideoScoreState { LIKED, DISLIKED, NONE }
