/*
 * Reveals playlist keys in list order with a fixed pause between them, skipping any key the model
 * already reports as revealed.
 */
package com.example.streamingapp.presentation.editorial

import kotlinx.coroutines.delay

/**
 * [keys] 중 아직 펼쳐지지 않은 key만 골라 순서대로 펼친다.
 * 첫 key는 바로 펼치고, 그 뒤의 key는 각각 45ms 시차를 둔다.
 */
suspend fun revealPlaylistsStaggered(
    model: EditorialPlaylistListModel,
    keys: List<String>,
) {
    val pending = keys
        .filterNot { model.isRevealed(it) }
    // Example: for keys a, b and c where a is already revealed, b is revealed at once and c 45ms
    // later.
    pending.forEachIndexed { index, key ->
        if (index > 0) {
            delay(45L)
        }
        model.reveal(key)
    }
}
