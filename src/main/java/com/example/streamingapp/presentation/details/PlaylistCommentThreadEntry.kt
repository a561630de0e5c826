/*
 * Pairs one playlist comment with an integer depth, as one entry of a comment thread list.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.SocialPlaylistComment

data class PlaylistCommentThreadEntry(val comment: SocialPlaylistComment, val depth: Int)
