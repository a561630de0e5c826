/*
 * What the signed-in member may do, read from the server's access policy alone: streaming,
 * downloading and chat come straight from the policy, and every refusal is turned into a request
 * to buy a plan. No payment result or local flag is consulted. The nav host provides one instance
 * through LocalMembershipAccess; without a provider the default policy allows nothing.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy

/** A screen to open once a feature that waited for a plan becomes available. */
sealed interface PendingFeatureDestination {
    data object PairedWatch : PendingFeatureDestination
}

class MembershipAccess(
    private val policy: ChatAccessPolicy = ChatAccessPolicy(),
    private val onPurchase: (source: String) -> Unit = {},
    private val onPendingFeature: (PendingFeatureDestination) -> Unit = {},
) {
    val canStream: Boolean get() = policy.canStream
    val canDownload: Boolean get() = policy.canDownload
    val canDownloadAsMember: Boolean get() = policy.canDownload
    val chatRequiresPurchase: Boolean get() = policy.chatRequiresPurchase

    fun purchase() = onPurchase("details")

    fun requestUpgrade() = onPurchase("upgrade")

    /**
     * Opens the feature at once for a member who may stream; otherwise remembers where to go and
     * asks for a plan, naming the source that asked.
     */
    fun requestFeature(
        source: String,
        featureName: String,
        pendingDestination: PendingFeatureDestination,
        onOpenPairedWatch: () -> Unit,
    ) {
        if (policy.canStream) {
            onOpenPairedWatch()
        } else {
            onPendingFeature(pendingDestination)
            onPurchase(source.ifBlank { featureName })
        }
    }
}

val LocalMembershipAccess = staticCompositionLocalOf { MembershipAccess() }

/** Shown in place of playback for a member whose policy does not allow streaming. */
@Composable
fun MembershipPurchaseCard(modifier: Modifier = Modifier) {
    val membership = LocalMembershipAccess.current
    Card(modifier = modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("برای تماشای این عنوان اشتراک فعال لازم است.", style = MaterialTheme.typography.bodyMedium)
            Button(onClick = { membership.purchase() }, modifier = Modifier.fillMaxWidth()) {
                Text("خرید اشتراک")
            }
        }
    }
}
