/*
 * Holds text0, a PeopleDiscoveryViewModel, an action, five callbacks and two counts, and forwards
 * them to peopleDiscoveryLambda62 on each invocation.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

class PeopleDiscoveryLambda62(val text0: String, val model1: PeopleDiscoveryViewModel, val action2: () -> Any?, val callback3: (Any?) -> Any?, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val callback6: (Any?) -> Any?, val callback7: (Any?) -> Any?, val count8: Int, val count9: Int) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // callback3 to callback7 share one type, so only their order separates them, and the casts
        // reject non-Composer or non-Int arguments.
        return peopleDiscoveryLambda62(text0, model1, action2, callback3, callback4, callback5, callback6, callback7, count8, count9, composer as Composer, changed as Int)
    }
}
