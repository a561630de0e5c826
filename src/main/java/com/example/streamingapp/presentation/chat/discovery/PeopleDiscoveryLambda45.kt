/*
 * Captures a PeopleDiscoveryViewModel, an EditorialRepository, a Modifier, callbacks, actions,
 * flags and counts. It replays them into peopleDiscoveryLambda45 each time it is invoked with a
 * composer and a changed value.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository

class PeopleDiscoveryLambda45(val model0: PeopleDiscoveryViewModel, val callback1: (Any?) -> Any?, val callback2: (Any?) -> Any?, val callback3: (Any?) -> Any?, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val action6: () -> Any?, val callback7: (Any?) -> Any?, val modifier8: Modifier, val callback9: (Any?) -> Any?, val action10: () -> Any?, val repository11: EditorialRepository, val flag12: Boolean, val callback13: (Any?, Any?) -> Any?, val count14: Int, val flag15: Boolean, val count16: Int, val count17: Int, val count18: Int) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // Many neighbouring fields share a type, so swapping two would still compile, and only
        // this exact order keeps each value in its place. Wrong argument types throw
        // ClassCastException in the casts.
        return peopleDiscoveryLambda45(model0, callback1, callback2, callback3, callback4, callback5, action6, callback7, modifier8, callback9, action10, repository11, flag12, callback13, count14, flag15, count16, count17, count18, composer as Composer, changed as Int)
    }
}
