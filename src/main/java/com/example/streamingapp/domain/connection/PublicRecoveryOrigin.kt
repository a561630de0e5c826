/*
 * Accepts only a canonical http URL whose host is a dotted-quad IPv4 address outside non-public
 * ranges, with no path, query, fragment or user info. Any exception while parsing yields false
 * through getOrDefault.
 */
package com.example.streamingapp.domain.connection

import java.net.URI

fun isPublicRecoveryOrigin(value: String): Boolean =
    runCatching {
        val parsed = URI(value)
        val hostText = parsed.host ?: return false
        val octets =
            hostText.split('.').map {
                // Each label must be a decimal without leading zeros, so 010 fails here, while 999
                // passes the pattern and is caught by the range check.
                if (!Regex("0|[1-9][0-9]{0,2}").matches(it)) return false
                val number = it.toInt()
                if (number !in 0..255) return false
                number
            }
        // Three or five labels, such as 1.2.3, fail here.
        if (octets.size != 4) return false
        if (
            parsed.scheme != "http" ||
            parsed.rawUserInfo != null ||
            parsed.rawQuery != null ||
            parsed.rawFragment != null ||
            parsed.rawPath.isNotEmpty()
        ) return false
        if (parsed.port != -1 && parsed.port !in 1..65535) return false
        val canonical =
            buildString {
                append("http://")
                append(hostText)
                if (parsed.port != -1 && parsed.port != 80) {
                    append(':')
                    append(parsed.port)
                }
            }
        // Exact match rejects an explicit :80, because canonical omits port 80.
        if (value != canonical) return false
        val (first, second, third) = octets
        // Reject private, loopback, link-local, shared, benchmark, documentation and multicast/reserved ranges
        if (
            first in 1..223 &&
                first != 10 &&
                first != 127 &&
                !(first == 100 && second in 64..127) &&
                !(first == 169 && second == 254) &&
                !(first == 172 && second in 16..31) &&
                !(first == 192 && (second == 168 || (second == 0 && third in setOf(0, 2)))) &&
                !(first == 198 && (second in 18..19 || (second == 51 && third == 100))) &&
                !(first == 203 && second == 0 && third == 113)
        ) {
            true
        } else {
            false
        }
    }.getOrDefault(false)
