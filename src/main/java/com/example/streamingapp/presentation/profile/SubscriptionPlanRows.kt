/*
 * The fixed rows of NeonSubscriptionPlans around the plan cards: the page header, the shortcut to
 * the latest web payment, the notice shown while a purchase is blocked, the loading row and the
 * chat benefit tile of a plan card.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SubscriptionHeader() {
    Column(Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("اشتراک ویژه", fontSize = 22.sp, fontWeight = FontWeight.Black)
        Text("پلن مناسب خود را انتخاب کنید", color = Muted, fontSize = 13.sp)
    }
}

@Composable
internal fun RecentOrderShortcut(onOpen: () -> Unit) {
    OutlinedButton(onClick = onOpen, modifier = Modifier.padding(horizontal = 15.dp).fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Icon(Icons.Outlined.ReceiptLong, null, tint = Neon)
        Text("وضعیت آخرین پرداخت", Modifier.padding(start = 8.dp), color = Color.White)
    }
}

@Composable
internal fun SubscriptionClientNotice() {
    Text(
        "اشتراک شما فعال است؛ خرید دوباره پس از پایان آن امکان‌پذیر است.",
        Modifier.padding(horizontal = 15.dp),
        color = Muted,
        fontSize = 12.sp,
    )
}

@Composable
internal fun LoadingState() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Neon)
    }
}

@Composable
internal fun UnlimitedChatBenefit(compact: Boolean, modifier: Modifier = Modifier) {
    BenefitTile(
        Icons.Outlined.PeopleOutline,
        Color(0xFFFFAE38),
        "گفتگو",
        if (compact) "نامحدود" else "گفتگوی نامحدود با کاربران",
        modifier,
    )
}
