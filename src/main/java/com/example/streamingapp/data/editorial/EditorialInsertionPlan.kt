/*
 * Groups the sections to insert before each string key, plus the sections placed at the end.
 */
package com.example.streamingapp.data.editorial

data class EditorialInsertionPlan(
    val before: Map<String, List<EditorialSection>>,
    val tail: List<EditorialSection>
)
