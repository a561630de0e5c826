/*
 * Decides which editorial metadata may be shown to viewers. Preview artwork is gated on the
 * content's spoiler level, and cinematic fingerprint dimensions are accepted only when the whole
 * profile passes schema, source, revision and value checks. The label map gives a Persian display
 * name for each known dimension key.
 */
package com.example.streamingapp.data.editorial

// Artwork is only shown for spoiler-free content; short-form content falls back to its media poster.
internal fun editorialPreviewArtwork(content: EditorialContent): String? =
    if (content.spoiler == "NONE") {
        // A non-null coverUrl always wins, and the asset lookup runs only when it is null and kind
        // is "SHORT". For example, with no cover and kind "MOVIE", the result is null.
        content.coverUrl ?: content
            .takeIf { it.kind == "SHORT" }
            ?.asset(content.mediaUid)
            ?.posterUrl
    } else {
        // Any spoiler value other than exactly "NONE" yields no artwork.
        null
    }

// Null values are tolerated; any present value must be finite and within 0..100.
internal fun verifiedEditorialDimensions(profile: EditorialFingerprint?): Map<String, Double?>? =
    profile?.takeIf {
        // Every check must pass or the whole map is dropped, not filtered. A single value such as
        // 100.5 or NaN rejects all dimensions, while an empty map passes.
        it.schemaVersion == "cinematic_fingerprint_v1" &&
            it.source == "REVIEWED_CATALOG_PROFILE" &&
            it.revision >= 1 &&
            it.dimensions.values.all { value ->
                value == null || (value.isFinite() && value in 0.0..100.0)
            }
    }?.dimensions

/**
 * linkedMapOf keeps insertion order, so iteration returns the labels in the order listed here.
 * Keys missing from this map have no label.
 */
internal val editorialDimensionLabels = linkedMapOf(
    "mood.light" to "روشن",
    "mood.dark" to "تاریک",
    "mood.funny" to "خنده‌دار",
    "mood.serious" to "جدی",
    "mood.calm" to "آرام",
    "mood.exciting" to "هیجان‌انگیز",
    "mood.thrilling" to "دلهره‌آور",
    "mood.romantic" to "عاشقانه",
    "mood.emotional" to "احساسی",
    "mood.uplifting" to "روحیه‌بخش",
    "mood.melancholic" to "اندوهگین",
    "mood.scary" to "ترسناک",
    "mood.tense" to "پرتنش",
    "mood.comforting" to "آرامش‌بخش",
    "narrative.simple" to "روایت ساده",
    "narrative.complex" to "روایت پیچیده",
    "narrative.thought_provoking" to "تفکربرانگیز",
    "narrative.mysterious" to "معمایی",
    "style.realistic" to "واقع‌گرا",
    "style.fantasy" to "فانتزی",
    "style.surreal" to "سورئال",
    "pace.slow_burn" to "ریتم آهسته‌سوز",
    "pace.fast_paced" to "ریتم سریع",
    "intensity.action" to "اکشن",
    "intensity.violence" to "خشونت",
    "viewing.solo" to "تماشای تنهایی",
    "viewing.family" to "تماشای خانوادگی",
    "viewing.group" to "تماشای گروهی",
    "viewing.rewatchable" to "ارزش تماشای دوباره",
)
