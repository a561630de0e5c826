/*
 * Passes each non-null string a flow emits to the repository as the selected social item, and
 * skips nulls.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialRepository
import kotlinx.coroutines.flow.FlowCollector

private class SocialSelectionCollector(private val repository: EditorialRepository) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let { repository.selectSocial(it) }
    }
}
