/*
 * Holds five strings, a flag, a callback, a list and two counts, and forwards them with the cast
 * composer and changed value to peopleDiscoveryLambda84.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

class PeopleDiscoveryLambda84(val text0: String, val text1: String, val text2: String, val text3: String, val flag4: Boolean, val text5: String, val callback6: (Any?) -> Any?, val list7: List<*>, val count8: Int, val count9: Int) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return peopleDiscoveryLambda84(text0, text1, text2, text3, flag4, text5, callback6, list7, count8, count9, composer as Composer, changed as Int)
    }
}
