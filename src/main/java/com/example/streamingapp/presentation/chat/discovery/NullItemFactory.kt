/*
 * Maps every compatible person to null, since the return type Nothing? allows no other result.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.CompatiblePerson

private class NullItemFactory : (CompatiblePerson) -> Nothing? {
    override fun invoke(item: CompatiblePerson): Nothing? = null
}
