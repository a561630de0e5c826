/*
 * Fills the payment button's row with a bold label followed by a small arrow icon, and the label
 * switches to a second, in-progress text while busy is true. It implements a function taking a
 * RowScope, so an instance can be passed directly as a button's content.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class PlanPaymentButtonLabel(
    private val busy: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (busy) "در حال آماده‌سازی…" else "ادامه پرداخت",
            fontWeight = FontWeight.Bold
        )
        // A fixed 9 dp gap separates the text from the arrow, and the auto-mirrored arrow flips
        // with the layout direction.
        Spacer(Modifier.width(9.dp))
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
}
