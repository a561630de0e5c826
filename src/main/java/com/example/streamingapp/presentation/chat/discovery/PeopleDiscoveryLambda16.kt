/*
 * Exposes the captured lists, callbacks and count10 as a two-argument function that forwards
 * everything to peopleDiscoveryLambda16.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

class PeopleDiscoveryLambda16(val list0: List<*>, val list1: List<*>, val list2: List<*>, val list3: List<*>, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val callback6: (Any?) -> Any?, val callback7: (Any?, Any?) -> Any?, val callback8: (Any?, Any?) -> Any?, val callback9: (Any?) -> Any?, val count10: Int) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // Both casts are unchecked, so a first argument that is not a Composer, or a second that
        // is not an Int, throws ClassCastException before the call.
        return peopleDiscoveryLambda16(list0, list1, list2, list3, callback4, callback5, callback6, callback7, callback8, callback9, count10, composer as Composer, changed as Int)
    }
}
