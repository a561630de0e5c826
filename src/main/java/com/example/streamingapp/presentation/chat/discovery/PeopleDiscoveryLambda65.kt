/*
 * Holds a PeopleDiscoveryUiState, fourteen callbacks and two counts. It exposes them as a function
 * of a composer and a changed value that forwards everything to peopleDiscoveryLambda65.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

class PeopleDiscoveryLambda65(val state0: PeopleDiscoveryUiState, val callback1: (Any?) -> Any?, val callback2: (Any?) -> Any?, val callback3: (Any?) -> Any?, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val callback6: (Any?) -> Any?, val callback7: (Any?) -> Any?, val callback8: (Any?) -> Any?, val callback9: (Any?) -> Any?, val callback10: (Any?, Any?) -> Any?, val callback11: (Any?, Any?) -> Any?, val callback12: (Any?, Any?) -> Any?, val callback13: (Any?) -> Any?, val callback14: (Any?) -> Any?, val count15: Int, val count16: Int) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The single-argument callbacks, and the two-argument callback10 to callback12, are each
        // interchangeable by type, so positional order alone keeps them apart. Arguments of the
        // wrong type fail in the casts with ClassCastException.
        return peopleDiscoveryLambda65(state0, callback1, callback2, callback3, callback4, callback5, callback6, callback7, callback8, callback9, callback10, callback11, callback12, callback13, callback14, count15, count16, composer as Composer, changed as Int)
    }
}
