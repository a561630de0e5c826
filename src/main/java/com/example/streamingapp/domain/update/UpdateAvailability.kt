/*
 * Three fixed availability states; their ordinals follow declaration order, so reordering the
 * constants changes their ordinal values.
 */
package com.example.streamingapp.domain.update

enum class UpdateAvailability {
    AVAILABLE,
    CURRENT,
    OLDER,
}
