/*
 * Bundles text0, a PeopleDiscoveryViewModel, one action, five callbacks and two counts into a
 * composer-taking function backed by peopleDiscoveryLambda60.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

class PeopleDiscoveryLambda60(val text0: String, val model1: PeopleDiscoveryViewModel, val action2: () -> Any?, val callback3: (Any?) -> Any?, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val callback6: (Any?) -> Any?, val callback7: (Any?) -> Any?, val count8: Int, val count9: Int) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The casts throw ClassCastException unless the arguments are a Composer and an Int.
        return peopleDiscoveryLambda60(text0, model1, action2, callback3, callback4, callback5, callback6, callback7, count8, count9, composer as Composer, changed as Int)
    }
}
