/*
 * Helpers for a page of short editorial items. They rebuild the page state from a fresh feed,
 * restore a saved focus uid, and accept a focused item only if it is a SHORT of the wanted kind.
 */
package com.example.streamingapp.data.editorial

fun refreshedEditorialShorts(
    feed: EditorialFeed,
    verifiedCurrent: EditorialContent?,
): EditorialShortPageState {
    // A verified current SHORT is put first so it survives a refresh; copies in feed.items are not
    // removed here.
    val replacement = feed.copy(items = listOfNotNull(verifiedCurrent?.takeIf { it.kind == "SHORT" }) + feed.items)
    return EditorialShortPageState().append(null, replacement)
}

/**
 * The saved list must be exactly [identity, kind, uid]. Otherwise initialUid is used, but only
 * when kind is blank. Blank uids give null.
 */
fun restoredEditorialShortUid(saved: List<String>, identity: String, kind: String, initialUid: String): String? =
    saved.takeIf { it.size == 3 && it[0] == identity && it[1] == kind }?.getOrNull(2)
        ?.ifBlank { null }
        ?: initialUid.takeIf { kind.isBlank() }?.ifBlank { null }

/**
 * Searches the feed first, then the detail item. A blank kind accepts any shortKind.
 */
fun verifiedEditorialShortFocus(
    feed: EditorialFeed,
    uid: String?,
    kind: String,
    detail: EditorialContent?,
): EditorialContent? =
    (feed.items.firstOrNull { it.uid == uid } ?: detail?.takeIf { it.uid == uid })
        ?.takeIf { it.kind == "SHORT" && (kind.isBlank() || it.shortKind == kind) }
