/*
 * Maps each discovery interaction to its canonical event name; opposite actions such as like and
 * dislike, or save and unsave, get separate entries.
 */
package com.example.streamingapp.domain.discovery

enum class DiscoveryEventType(val canonicalName: String) {
    IMPRESSION("recommendation_impression"),
    CLICK("recommendation_click"),
    LIKE("recommendation_like"),
    DISLIKE("recommendation_dislike"),
    SAVE("save_watch_later"),
    UNSAVE("remove_watch_later"),
    SEEN("seen_answer"),
    UNSEEN("unseen_answer"),
    DETAIL_VIEW("title_detail_view")
}
