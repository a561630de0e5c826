package com.example.streamingapp.shell

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The chats tab from MainActivity for an unpaid account: the access policy refuses chat. */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatAccessJobTest {
    @Test
    fun anUnpaidAccountIsRefusedChat() {
        val sara = ShellHarness.newUser("Sara")
        chatFromReza(sara)
        val activity = openChats(sara)
        ShellHarness.settle(3_000)
        // The policy refuses chat: picking the chats mode keeps the hub on people discovery.
        assertTrue(shows(activity, "کشف افراد هم‌سلیقه"))
        assertFalse(shows(activity, "فیلم امشب؟"))
    }
}
