/*
 * Renders the payment steps for a card payment order inside a caller's Column. A section title
 * comes first, then one rounded, bordered row for each string that paymentSteps returns for the
 * order. Each row holds a gradient circle with the step number in Persian digits, the step text
 * filling the remaining width, and a trailing icon picked by the step's position.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Savings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.remote.CardPaymentOrder
import java.text.NumberFormat
import java.util.Locale

@Composable
private fun ColumnScope.PaymentPanel(payment: CardPaymentOrder) {
    PaymentSectionTitle("مراحل پرداخت", Icons.Outlined.Info)
    // Rows keep the list's order, and the same position sets both the shown number and the icon,
    // so reordering the steps changes both.
    paymentSteps(payment).forEachIndexed { index, step ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(13.dp))
                .background(Color(0xFF211B39))
                .border(1.dp, Color(0xFF3B3157), RoundedCornerShape(13.dp))
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The badge is 28 dp, the same size as the trailing icon, which keeps both ends of the
            // row balanced around the text.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(Brush.verticalGradient(listOf(Color(0xFF9D35EF), Color(0xFF5913A0))), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Formats the one-based position with a Persian-locale integer formatter, so index
                // 0 shows as the Persian digit for 1 and not as an ASCII digit.
                Text(
                    text = NumberFormat.getIntegerInstance(Locale("fa")).format(index + 1),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // weight(1f) gives the text all the width left after the two 28 dp elements and the 10
            // dp gaps, so a long step wraps and does not push the icon out of the row.
            Text(
                text = step,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 14.sp,
                lineHeight = 22.sp,
            )
            // Only the first two steps get their own icons, and every step from the third on shows
            // the check icon. The icon is decorative, so it has no content description.
            Icon(
                imageVector = when (index) {
                    0 -> Icons.Outlined.Payments
                    1 -> Icons.Outlined.Savings
                    else -> Icons.Outlined.CheckCircle
                },
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color(0xFFD7B7F8),
            )
        }
    }
}
