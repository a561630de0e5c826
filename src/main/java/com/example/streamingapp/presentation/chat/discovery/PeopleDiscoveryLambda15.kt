/*
 * Packages four lists and six callbacks as a single function of LazyListScope that hands them,
 * together with the scope, to peopleDiscoveryLambda15.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyListScope

class PeopleDiscoveryLambda15(val list0: List<*>, val list1: List<*>, val list2: List<*>, val list3: List<*>, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val callback6: (Any?) -> Any?, val callback7: (Any?) -> Any?, val callback8: (Any?, Any?) -> Any?, val callback9: (Any?, Any?) -> Any?) : (LazyListScope) -> Any? {
    /**
     * The fields are passed in declaration order with the scope last, and the result is returned
     * unchanged.
     */
    override fun invoke(scope: LazyListScope): Any? = peopleDiscoveryLambda15(list0, list1, list2, list3, callback4, callback5, callback6, callback7, callback8, callback9, scope)
}
