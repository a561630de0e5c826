/*
 * A closed set of socket signal kinds, visible only inside its module.
 */
package com.example.streamingapp.data.chat

enum class PolicySocketSignal {
    CONNECTED,
    INVALIDATED,
    FEED_INVALIDATED,
    PING,
    REJECTED,
    OTHER,
}
