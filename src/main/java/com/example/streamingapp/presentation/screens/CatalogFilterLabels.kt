/*
 * Turns raw catalog filter titles for genres and countries into Persian display labels. Genre text
 * is normalized and matched against English and Persian spellings, and `filterGenreGroups` merges
 * options whose titles give the same label. Country titles or ids are resolved to ISO codes
 * through a lazily built lookup of lowercased names. That code then supplies both the Persian
 * country name and a flag emoji prefix.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.CatalogFilterOption
import java.util.Locale

fun filterGenreLabel(value: String): String {
    // Trimming, lowercasing with Locale.ROOT and turning zero-width non-joiners into spaces lets
    // "Sci Fi " match "sci fi", and lets a Persian word joined by a non-joiner match a spaced key.
    // Unmatched input keeps its original casing, so " Biography " becomes "Biography".
    return when (value.trim().lowercase(Locale.ROOT).replace('\u200C', ' ')) {
        "action" -> "اکشن"
        "adventure" -> "ماجراجویی"
        "animation" -> "انیمیشن"
        "comedy" -> "کمدی"
        "crime" -> "جنایی"
        "documentary" -> "مستند"
        "drama" -> "درام"
        "family" -> "خانوادگی"
        "fantasy" -> "فانتزی"
        "history" -> "تاریخی"
        "horror" -> "ترسناک"
        "music" -> "موسیقی"
        "musical" -> "موزیکال"
        "mystery" -> "معمایی"
        "romance" -> "عاشقانه"
        "sci fi", "sci-fi", "science fiction" -> "علمی تخیلی"
        "thriller" -> "هیجان‌انگیز"
        "tv movie" -> "فیلم تلویزیونی"
        "war" -> "جنگی"
        "western" -> "وسترن"
        "action & adventure" -> "اکشن و ماجراجویی"
        "sci-fi & fantasy" -> "علمی تخیلی و فانتزی"
        "war & politics" -> "جنگ و سیاست"
        "reality" -> "واقع‌نما"
        "دلهره آور" -> "هیجان‌انگیز"
        "هیجان انگیز" -> "هیجان‌انگیز"
        "کمدی" -> "کمدی"
        "موزیکال" -> "موزیکال"
        "تاریخی" -> "تاریخی"
        "سریال آبکی" -> "درام دنباله‌دار"
        "مستند" -> "مستند"
        "موسیقی" -> "موسیقی"
        "عاشقانه" -> "عاشقانه"
        "جنگی" -> "جنگی"
        "kids" -> "کودک"
        "news" -> "اخبار"
        "soap" -> "درام دنباله‌دار"
        "talk" -> "گفت‌وگو"
        "گفتگو" -> "گفت‌وگو"
        "گفت وگو" -> "گفت‌وگو"
        "فیلم تلویزیونی" -> "فیلم تلویزیونی"
        "واقع نما" -> "واقع‌نما"
        "علمی تخیلی" -> "علمی تخیلی"
        "اکشن" -> "اکشن"
        "جنایی" -> "جنایی"
        "خانوادگی" -> "خانوادگی"
        "ترسناک" -> "ترسناک"
        "ماجراجویی" -> "ماجراجویی"
        "فانتزی" -> "فانتزی"
        "علمی تخیلی و فانتزی" -> "علمی تخیلی و فانتزی"
        "کودک" -> "کودک"
        "انیمیشن" -> "انیمیشن"
        "پویانمایی" -> "انیمیشن"
        "درام" -> "درام"
        "اخبار" -> "اخبار"
        "معمایی" -> "معمایی"
        "وسترن" -> "وسترن"
        "اکشن و ماجراجویی" -> "اکشن و ماجراجویی"

        "رازآلود" -> "معمایی"

        "جنگ و سیاست" -> "جنگ و سیاست"
        else -> value.trim()
    }
}
/**
 * Options are keyed by translated label, so "Sci-Fi" with id 5 and "Science Fiction" with id 9
 * merge into one "علمی تخیلی" entry holding {5, 9}. Repeated ids collapse in the set.
 */
fun filterGenreGroups(options: List<CatalogFilterOption>): Map<String, Set<String>> {
    return options
        .groupBy { filterGenreLabel(it.title) }
        .mapValues { (_, groupedOptions) ->
            groupedOptions.map(CatalogFilterOption::id).toSet()
        }
}

/**
 * Built once, on first use. Later puts overwrite earlier ones, so the hand-written aliases after
 * the ISO loop win over any matching generated name.
 */
private val countryCodesByName by lazy {
    buildMap<String, String> {
        // This local helper shadows the map's own put and lowercases every key with Locale.ROOT.
        // For that reason, lookups must be lowercased the same way.
        fun put(keys: List<String>, code: String) {
            keys.forEach { key ->
                val normalized = key.lowercase(Locale.ROOT)
                put(normalized, code)
            }
        }
        // Each ISO code is registered under itself (for example "us"), its English name and its
        // Persian name.
        Locale.getISOCountries().forEach { code ->
            val locale = Locale("", code)
            put(listOf(code, locale.getDisplayCountry(Locale.ENGLISH), locale.getDisplayCountry(Locale("fa"))), code)
        }
        put(listOf("usa", "united states of america", "آمریکا"), "US")
        put(listOf("uk", "انگلستان", "بریتانیا"), "GB")
        put(listOf("south korea", "کره جنوبی"), "KR")
        put(listOf("north korea"), "KP")
        put(listOf("russia", "روسیه"), "RU")
        put(listOf("turkey", "ترکیه"), "TR")
        put(listOf("iran", "ایران"), "IR")
        put(listOf("czech republic"), "CZ")
        put(listOf("netherlands antilles"), "CW")
        put(listOf("palestinian territory"), "PS")
        put(listOf("macedonia"), "MK")
        put(listOf("st. kitts and nevis"), "KN")
        put(listOf("guadaloupe"), "GP")
        put(listOf("bosnia and herzegovina"), "BA")
        put(listOf("congo"), "CG")
        put(listOf("northern ireland"), "GB")
        put(listOf("soviet union"), "RU")
        put(listOf("yugoslavia"), "RS")
        put(listOf("czechoslovakia"), "CZ")
        put(listOf("east germany", "west germany", "german democratic republic"), "DE")
        put(listOf("kosovo"), "XK")
        put(listOf("libyan arab jamahiriya"), "LY")
        put(listOf("faeroe islands"), "FO")
        put(listOf("macao"), "MO")
        put(listOf("palestine"), "PS")
        put(listOf("iran, islamic republic of"), "IR")
        put(listOf("korea, republic of"), "KR")
        put(listOf("syrian arab republic"), "SY")
        put(listOf("taiwan"), "TW")
        put(listOf("vietnam"), "VN")
        put(listOf("hong kong"), "HK")
    }
}

/**
 * Returns null when no key matches. Because input is trimmed and lowercased, " FRANCE" finds
 * "france".
 */
private fun countryCode(value: String): String? {
    return countryCodesByName[value.trim().lowercase(Locale.ROOT)]
}

/**
 * The code comes from the value first, then from the fallback. A listed historical value returns
 * its fixed Persian name before the code is used, even though it maps to a present-day code.
 */
fun countryDisplayName(value: String, fallback: String = ""): String {
    val code = countryCode(value) ?: countryCode(fallback)
    when (value.trim().lowercase(Locale.ROOT)) {
        "soviet union" -> return "اتحاد جماهیر شوروی"
        "yugoslavia" -> return "یوگسلاوی"
        "czechoslovakia" -> return "چکسلواکی"
        "west germany" -> return "آلمان غربی"
        "german democratic republic" -> return "آلمان شرقی"
        "east germany" -> return "آلمان شرقی"
        "northern ireland" -> return "ایرلند شمالی"
    }
    // For example, "USA" gives "US", then the Persian locale name. With no code, the value itself
    // is returned, or the fallback when the value is blank.
    return code?.let { Locale("", it).getDisplayCountry(Locale("fa")) }
        ?: value.ifBlank { fallback }
}

/**
 * Tries the title, then the whole id, then the part of the id after its last underscore, so
 * "country_fr" gives "FR". If none resolves, the plain name is returned with no flag.
 */
fun countryFilterLabel(option: CatalogFilterOption): String {
    val code = countryCode(option.title)
        ?: countryCode(option.id)
        ?: countryCode(option.id.substringAfterLast('_'))
        ?: return countryDisplayName(option.title)
    // Shift each letter of the code into the regional indicator range to build the flag emoji
    val flag = code.map { Character.toChars(it.code + 127397).concatToString() }
        .joinToString("")
    // Passing the code as fallback still gives a Persian name when the title alone is not
    // recognized.
    return "$flag ${countryDisplayName(option.title, code)}"
}
