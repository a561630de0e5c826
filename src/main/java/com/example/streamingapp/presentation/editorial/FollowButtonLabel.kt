/*
 * Renders the follow button's small text from one person's state.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialSocialPerson

internal fun followButtonLabel(person: EditorialSocialPerson): @Composable RowScope.() -> Unit = {
    run {
        // Following is checked first, so following true shows the first label whatever
        // followStatus holds; a "PENDING" status shows the second, and any other status falls back
        // to the third.
        Text(
            text = if (person.following) {
                "دنبال می\u200cکنید"
            } else if (person.followStatus == "PENDING") {
                "درخواست ارسال شد"
            } else {
                "دنبال کردن"
            },
            fontSize = 10.sp
        )
    }
}
