/*
 * Tests the settings action end to end. It covers queries through the app's API, and opening the
 * settings page from a result click or a hot event in a live action window.
 */
package top.myrest.myflow.baseimpl

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import top.myrest.myflow.actionwindow.MyActionWindowProvider
import top.myrest.myflow.baseimpl.setting.AppSettingsActionHandler
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.HotEventType

@OptIn(ExperimentalTestApi::class)
class SettingsActionTest {
    init {
        // Touching TestApp.app starts the shared app on first use.
        TestApp.app
    }

    private fun query(text: String) = Composes.apis.query(text)

    @Test
    fun `keyword alone, keyword with an entry, keyword with nothing matching`() {
        assertEquals(listOf("Open Settings"), query("settings").map { r -> r.title.joinToString("") { it.value } })
        // "Gen" still matches the general entry despite the doubled space and the capital.
        assertEquals(listOf("settings:general"), query("settings  Gen").map { it.actionId })
        assertEquals(emptyList(), query("settings zzz"))
        assertEquals(emptyList(), query("nokeyword"))
    }

    @Test
    fun `choosing a result or a hot event opens the settings page`() = runComposeUiTest {
        // The window is made the app-wide provider, so executed results open their pages in it.
        val window = MyActionWindowProvider().also { Composes.actionWindowProvider = it }
        setContent { window.Content() }
        onNodeWithText("Keyword").performTextInput("settings")
        onNodeWithText("Open Settings").performClick()
        onNodeWithText("General").assertExists()
        assertEquals("top.myrest.myflow.builtin", window.page?.first)
        // The back button closes the page.
        onNodeWithText("←").performClick()
        assertNull(window.page)
        // A hot event opens the page with an empty argument, so the first entry is shown.
        AppSettingsActionHandler().triggerOnHotEvent(HotEventType.HOT_KEY)
        waitForIdle()
        assertTrue(window.page?.second?.arg == "")
        onNodeWithText("General").assertExists()
    }
}
