/*
 * Recursive helpers over an immutable comment tree: counting nodes, finding a comment by uid
 * depth-first, and building copies with a reply appended or one comment transformed.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPlaylistComment

private fun SocialPlaylistComment.treeSize(): Int {
    // A comment with two leaf replies yields 3.
    return 1 + replies.sumOf { it.treeSize() }
}

private fun findComment(comments: List<SocialPlaylistComment>, commentUid: String): SocialPlaylistComment? {
    for (comment in comments) {
        if (comment.commentUid == commentUid) return comment
        // Descends into replies before checking later siblings, so the first pre-order match wins.
        val nested = findComment(comment.replies, commentUid)
        if (nested != null) return nested
    }
    return null
}

fun SocialPlaylistComment.appendPlaylistReply(parentCommentUid: String, reply: SocialPlaylistComment): SocialPlaylistComment {
    return if (commentUid == parentCommentUid) {
        copy(replies = replies + reply)
    } else {
        copy(replies = replies.map { it.appendPlaylistReply(parentCommentUid, reply) })
    }
}

fun SocialPlaylistComment.updatePlaylistComment(
    commentUid: String,
    update: (SocialPlaylistComment) -> SocialPlaylistComment,
): SocialPlaylistComment {
    // A matching comment is replaced without visiting its replies.
    return if (this.commentUid == commentUid) {
        update(this)
    } else {
        copy(replies = replies.map { it.updatePlaylistComment(commentUid, update) })
    }
}
