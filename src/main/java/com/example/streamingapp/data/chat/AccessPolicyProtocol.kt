/*
 * Sorts raw JSON socket frames into PolicySocketSignal values for the access-policy channel. Any
 * frame that is oversized, malformed or shaped unexpectedly becomes REJECTED through getOrDefault.
 */
package com.example.streamingapp.data.chat

import com.google.gson.JsonParser

object AccessPolicyProtocol {
    const val CHANNEL = "private:v1:access-policy"

    /**
     * Branches are tested in order, so an error or disconnect wins over connect, and a push on any
     * other channel gives OTHER.
     */
    fun signal(frame: String): PolicySocketSignal =
        runCatching {
            // A frame longer than 65,536 characters throws here and so maps to REJECTED.
            require(frame.length <= 64 * 1024)
            val message = JsonParser.parseString(frame).asJsonObject
            when {
                // An empty object {} is taken as a keepalive ping.
                message.size() == 0 -> PolicySocketSignal.PING
                message.has("error") -> PolicySocketSignal.REJECTED
                message.getAsJsonObject("push")?.has("disconnect") == true -> PolicySocketSignal.REJECTED
                // Only the reply to request id 1 that carries connect counts as CONNECTED, and a
                // non-numeric id throws and becomes REJECTED.
                message.get("id")?.asInt == 1 && message.has("connect") -> PolicySocketSignal.CONNECTED
                else -> {
                    val push = message.getAsJsonObject("push")
                    val pub = push
                        ?.takeIf { it.get("channel")?.asString == CHANNEL }
                        ?.getAsJsonObject("pub")
                    val event = pub
                        ?.getAsJsonObject("data")
                        ?.get("event")
                        ?.asString
                    when (event) {
                        "access_policy.changed" -> PolicySocketSignal.INVALIDATED
                        "feed.changed" -> PolicySocketSignal.FEED_INVALIDATED
                        else -> PolicySocketSignal.OTHER
                    }
                }
            }
        }.getOrDefault(PolicySocketSignal.REJECTED)
}
