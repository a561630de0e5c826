/*
 * Extension functions that turn language, age-rating and video-quality enum values into Persian
 * display strings; each exhaustive when forces a label for any new constant.
 */
package com.example.streamingapp.domain.model

fun LanguageType.persianLabel(): String =
    when (this) {
        LanguageType.DUB -> "دوبله"
        LanguageType.ORIGINAL -> "زبان اصلی"
        LanguageType.BOTH -> "دوبله / زبان اصلی"
    }

fun UsageType.persianLabel(): String =
    when (this) {
        UsageType.GENERAL -> "تمامی سنین"
        UsageType.CHILDREN -> "۲ تا ۷ سال"
        UsageType.PG -> "۷ سال به بالا"
        UsageType.PG_13 -> "۱۲ سال به بالا"
        UsageType.ADULTS -> "۱۸ سال به بالا"
    }

/**
 * Quality labels use Persian digits with a Latin p or K suffix.
 */
fun VideoQuality.shortLabel(): String =
    when (this) {
        VideoQuality.P360 -> "۳۶۰p"
        VideoQuality.P480 -> "۴۸۰p"
        VideoQuality.P720 -> "۷۲۰p"
        VideoQuality.P1080 -> "۱۰۸۰p"
        VideoQuality.P4K -> "۴K"
    }
