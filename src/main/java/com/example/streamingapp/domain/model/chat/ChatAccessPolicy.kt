/*
 * Holds chat, social and media permission flags and derives whether the chat entry is shown.
 */
package com.example.streamingapp.domain.model.chat

data class ChatAccessPolicy(
    val canUseChat: Boolean = false,
    val canCreateGroups: Boolean = false,
    val canStream: Boolean = false,
    val canDownload: Boolean = false,
    val chatRequiresPurchase: Boolean = false,
    val accessCheckPending: Boolean = false,
    val lastKnownChatVisible: Boolean = false,
    val chatSuggestionsEnabled: Boolean = true,
    val canUseSocial: Boolean = true,
    val chatGloballyEnabled: Boolean = true,
    val postsReelsEnabled: Boolean = false,
    val reason: ChatAccessReason? = null,
) {
    /**
     * True if chat is usable or purchasable, or while a check is pending and the last policy
     * showed it; e.g. only accessCheckPending and lastKnownChatVisible true gives true.
     */
    val showChatEntry: Boolean
        get() = canUseChat || chatRequiresPurchase || (accessCheckPending && lastKnownChatVisible)

    companion object {
        // Turns every permission off but carries over visibility and social toggles; a null
        // previous makes those toggles false, not their true defaults.
        fun unavailable(
            checking: Boolean = false,
            previous: ChatAccessPolicy? = null,
        ): ChatAccessPolicy = ChatAccessPolicy(
            accessCheckPending = checking,
            lastKnownChatVisible = previous?.showChatEntry == true,
            chatSuggestionsEnabled = previous?.chatSuggestionsEnabled == true,
            canUseSocial = previous?.canUseSocial == true,
            chatGloballyEnabled = previous?.chatGloballyEnabled == true,
            postsReelsEnabled = previous?.postsReelsEnabled == true,
        )
    }
}
