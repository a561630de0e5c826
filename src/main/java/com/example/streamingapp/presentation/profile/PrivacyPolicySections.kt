/*
 * The parts of PrivacyPolicyScreen: the document's title and introduction, one panel per section
 * with its blocks (paragraphs, bullets and numbered lines), and the dates at the end.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.PrivacyPolicyDocument
import com.example.streamingapp.domain.model.PrivacyPolicySection

/**
 * A highlighted panel with the policy title, then the introduction in a smaller lilac style.
 */
@Composable
internal fun PrivacyPolicyHeader(policy: PrivacyPolicyDocument) {
    NeonPanel(Modifier.fillMaxWidth(), highlighted = true) {
        Text(policy.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(policy.introduction, color = profileLilac, fontSize = 13.sp, lineHeight = 21.sp)
    }
}

/**
 * `index` is zero-based and shown one-based, so index 0 with title "Data" reads "1. Data".
 */
@Composable
internal fun PrivacyPolicySectionItem(index: Int, section: PrivacyPolicySection) {
    NeonPanel(Modifier.fillMaxWidth()) {
        Text("${index + 1}. ${section.title}", color = Color.White, fontWeight = FontWeight.Bold)
        // A blank subtitle is skipped entirely, leaving no empty line behind.
        if (section.subtitle.isNotBlank()) Text(section.subtitle, color = profileLilac, fontSize = 11.sp)
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The counter restarts for each section and for each composition. It advances only on
            // "numbered" blocks. For example, blocks [numbered, bullet, numbered] get "1. ", "• "
            // and "2. ".
            var number = 0
            section.blocks.forEach { block ->
                val prefix = when (block.type) {
                    "bullet" -> "• "
                    "numbered" -> "${++number}. "
                    else -> ""
                }
                // Any block type other than "bullet" or "numbered" is drawn as a plain paragraph
                // with no prefix.
                Text(prefix + block.text, color = Color.White, fontSize = 13.sp, lineHeight = 21.sp)
            }
        }
    }
}

@Composable
internal fun PrivacyPolicyFooter(policy: PrivacyPolicyDocument) {
    // Both dates are inserted exactly as the document holds them, with no formatting or parsing.
    Text(
        "تاریخ اجرا: ${policy.effectiveDate} • آخرین به‌روزرسانی: ${policy.updatedAt}",
        color = profileLilac.copy(alpha = .7f),
        fontSize = 11.sp,
    )
}
