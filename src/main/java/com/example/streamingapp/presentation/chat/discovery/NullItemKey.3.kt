/*
 * Function object that ignores its argument and always yields null as the item key.
 */
package com.example.streamingapp.presentation.chat.discovery

// Default key for grid items: no explicit key.
public object NullItemKey : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
