/*
 * Renders a settings panel that edits the discovery and privacy fields of a SocialProfile draft.
 * Both public entry points delegate to one private builder and differ only in header icon and
 * container. Each switch reads its state from the draft and, when toggled, passes onChange a copy
 * with one field changed. Nothing is held locally, so a switch only moves once the caller supplies
 * the updated draft again.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.presentation.theme.CinematicCard

/**
 * Plain variant: no header icon, wrapped in CinematicCard.
 */
@Composable
fun DiscoveryPreferences(
    draft: SocialProfile,
    onChange: (SocialProfile) -> Unit
) {
    DiscoveryPreferencesPanel(
        draft = draft,
        neon = false,
        onChange = onChange
    )
}

/**
 * Neon variant: adds the privacy glyph to the header and wraps the controls in NeonPanel.
 */
@Composable
fun NeonDiscoveryPreferences(
    draft: SocialProfile,
    onChange: (SocialProfile) -> Unit
) {
    DiscoveryPreferencesPanel(
        draft = draft,
        neon = true,
        onChange = onChange
    )
}

@Composable
private fun DiscoveryPreferencesPanel(
    draft: SocialProfile,
    neon: Boolean,
    onChange: (SocialProfile) -> Unit
) {
    // The controls are built once as a composable lambda, so both containers show the same
    // switches in the same order.
    val content = @Composable {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 30dp icon appears only in neon mode; otherwise the header row holds just the
                // title.
                if (neon) {
                    ProfileIcon(
                        glyph = ProfileGlyph.PRIVACY,
                        modifier = Modifier.size(30.dp)
                    )
                }
                Text(
                    text = "تنظیمات کشف افراد",
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // The switch shows the inverse of `discoverable`.
            PreferenceSwitch(
                title = "خاموش کردن کشف برای من",
                checked = !draft.discoverable,
                onCheckedChange = { onChange(draft.copy(discoverable = !it)) }
            )
            Text(
                text = "با خاموش کردن کشف، پروفایل و فعالیت‌هایت برای دیگران پنهان می‌شود و نمی‌توانی فرد جدیدی را دنبال کنی. گفتگوها و مشاهده\u0654 دنبال‌شده‌های قبلی در دسترس می‌ماند.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            HorizontalDivider()

            // Only the exact string "PUBLIC" reads as on. Toggling writes "PUBLIC" or "PRIVATE",
            // so any other stored value is replaced on the first toggle.
            PreferenceSwitch(
                title = "پروفایل عمومی",
                checked = draft.profileVisibility == "PUBLIC",
                onCheckedChange = {
                    onChange(draft.copy(profileVisibility = if (it) "PUBLIC" else "PRIVATE"))
                }
            )
            Text(
                text = "پروفایل خصوصی در فعالیت عمومی دیده نمی‌شود؛ دنبال‌کردن آن نیاز به تأیید شما دارد. جستجو و درخواست گفتگو مستقل‌اند.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Only "ENABLED" reads as on. Turning this off does not clear followWithoutApproval:
            // the instant-follow switch below just becomes disabled, and the stored flag is kept
            // for when it is enabled again.
            PreferenceSwitch(
                title = "امکان دنبال کردن من",
                checked = draft.followPolicy == "ENABLED",
                onCheckedChange = {
                    onChange(draft.copy(followPolicy = if (it) "ENABLED" else "DISABLED"))
                }
            )
            // Instant follow is a mode of PUBLIC+ENABLED profiles only; keep the
            // advanced switch inert when its parents are off.
            PreferenceSwitch(
                title = "فالو بدون درخواست",
                checked = draft.profileVisibility == "PUBLIC" && draft.followWithoutApproval,
                enabled = draft.profileVisibility == "PUBLIC" && draft.followPolicy == "ENABLED",
                onCheckedChange = {
                    onChange(draft.copy(followWithoutApproval = it))
                }
            )
            // Maps hideFromSearch directly, without inversion, and does not depend on any other
            // switch.
            PreferenceSwitch(
                title = "نمایش ندادن در جستجو",
                checked = draft.hideFromSearch,
                onCheckedChange = { onChange(draft.copy(hideFromSearch = it)) }
            )
        }
    }

    // The container is chosen here, and content() is invoked inside whichever one is picked.
    if (neon) {
        NeonPanel(modifier = Modifier.fillMaxWidth()) {
            content()
        }
    } else {
        CinematicCard(modifier = Modifier.fillMaxWidth()) {
            content()
        }
    }
}

/**
 * The whole row is toggleable with Role.Switch, so tapping the label also toggles the switch, and
 * accessibility services announce the row as a single switch.
 */
@Composable
private fun PreferenceSwitch(
    title: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take the remaining width, which pushes the Switch to the row's
        // end edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium
        )
        // A null onCheckedChange makes the Switch display-only, so each tap is handled once by the
        // row's toggleable. The same enabled value is passed to both, so a disabled row also looks
        // disabled.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled
        )
    }
}
