/*
 * Holds the fixed set of mood options for discovery. Each option pairs a dotted key with a Persian
 * display label. A selection cap and a schema tag travel alongside.
 */
package com.example.streamingapp.domain.discovery

object MoodChoices {
    /**
     * A cap for mood picks; nothing in this object enforces it.
     */
    const val Maximum = 4
    const val Schema = "mood_vector_v2"

    /**
     * Entries keep this order; two keys use the narrative prefix rather than mood.
     */
    val all: List<MoodChoice> = listOf(
        MoodChoice("mood.calm", "آرام"),
        MoodChoice("mood.exciting", "هیجان‌انگیز"),
        MoodChoice("mood.funny", "خنده‌دار"),
        MoodChoice("mood.dark", "تاریک"),
        MoodChoice("mood.romantic", "عاشقانه"),
        MoodChoice("mood.emotional", "احساسی"),
        MoodChoice("mood.scary", "ترسناک"),
        MoodChoice("mood.uplifting", "روحیه‌بخش"),
        MoodChoice("mood.comforting", "آرامش‌بخش"),
        MoodChoice("mood.thrilling", "دلهره‌آور"),
        MoodChoice("mood.melancholic", "غم‌آلود"),
        MoodChoice("narrative.thought_provoking", "فکربرانگیز"),
        MoodChoice("narrative.mysterious", "رازآلود"),
        MoodChoice("mood.serious", "جدی"),
    )
}
