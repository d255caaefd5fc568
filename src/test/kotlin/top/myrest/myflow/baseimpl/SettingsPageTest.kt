/*
 * Drives the settings page in a Compose test window and checks that its controls write through to
 * the runtime settings, the plugin list and the callback extensions. Each test opens the page as a
 * hot key would. Where a test changes shared settings it puts them back, since all tests share one
 * started app.
 */
package top.myrest.myflow.baseimpl

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.actionwindow.MyActionWindowProvider
import top.myrest.myflow.baseimpl.setting.ServicePriorityPairComparator
import top.myrest.myflow.component.Composes
import top.myrest.myflow.config.ConfigProps.ServicePriority
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.baseimpl.setting.AppSettingsActionHandler
import top.myrest.myflow.plugin.Plugins

@OptIn(ExperimentalTestApi::class)
class SettingsPageTest {
    init {
        TestApp.app
    }

    /** The settings page in the action window, as a hot event opens it. */
    private fun ComposeUiTest.openPage() {
        // The window must be the provider before the hot event opens the page in it; content is
        // set afterwards.
        val window = MyActionWindowProvider().also { Composes.actionWindowProvider = it }
        AppSettingsActionHandler().triggerOnHotEvent(HotEventType.HOT_KEY)
        setContent { window.Content() }
    }

    /**
     * Scrolls first because the right column scrolls and the node may lie outside the visible
     * area.
     */
    private fun ComposeUiTest.click(text: String) = onNodeWithText(text).performScrollTo().performClick()

    /**
     * Vertical position in the root, used to compare the order of rows.
     */
    private fun ComposeUiTest.top(text: String) = onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun `a check box lands in the runtime settings`() = runComposeUiTest {
        openPage()
        assertFalse(AppInfo.runtimeProps.allowActionTextTypeSpecified)
        // Each click flips the check box and the runtime setting at once.
        click("Allow typed arguments")
        assertTrue(AppInfo.runtimeProps.allowActionTextTypeSpecified)
        click("Allow typed arguments")
        assertFalse(AppInfo.runtimeProps.allowActionTextTypeSpecified)
    }

    @Test
    fun `the http port takes numbers only`() = runComposeUiTest {
        openPage()
        // Input with a letter is rejected, so the stored port keeps 8177 and the field still shows
        // it.
        onNodeWithText("8177").performScrollTo().performTextReplacement("80a")
        assertEquals(8177, AppInfo.runtimeProps.httpPort)
        onNodeWithText("8177").performTextReplacement("9000")
        assertEquals(9000, AppInfo.runtimeProps.httpPort)
        // Restored by hand because the port setting is shared across tests.
        AppInfo.runtimeProps.httpPort = 8177
    }

    @Test
    fun `a pinned keyword moves first and is saved in order`() = runComposeUiTest {
        openPage()
        // Before any pin, Alpha is listed above Beta.
        assertTrue(top("Alpha") < top("Beta"))
        click("Beta")
        waitForIdle()
        // Pins are saved by pin id in the order clicked, and a pinned entry moves above unpinned
        // ones, as PinPairComparator sorts enabled pairs first in saved order.
        assertEquals(listOf("test.plugin.beta"), AppInfo.runtimeProps.pinActions)
        assertTrue(top("Beta") < top("Alpha"))
        click("Alpha")
        waitForIdle()
        assertEquals(listOf("test.plugin.beta", "test.plugin.alpha"), AppInfo.runtimeProps.pinActions)
        AppInfo.runtimeProps.pinActions = mutableListOf()
    }

    @Test
    fun `a callback extension is removed when disabled and registered when enabled`() = runComposeUiTest {
        openPage()
        val registered = { ActionCallbackExtensions.list().values.contains("test.plugin") }
        assertTrue(registered())
        click("Test extension | Test")
        // Disabling removes the registration at once and saves the extension's class name.
        assertFalse(registered())
        assertEquals(setOf(TestExtension::class.java.name), AppInfo.runtimeProps.disabledCallbackExtensions)
        click("Test extension | Test")
        assertTrue(registered())
    }

    @Test
    fun `removing an external plugin uninstalls it`() = runComposeUiTest {
        // A spec file holding only an id is enough to load an external plugin from its path.
        val dir = File(AppInfo.tempDir, "external").apply { mkdirs() }
        val spec = File(dir, "plugin-spec.yml").apply { writeText("id: external.plugin\n") }
        AppInfo.runtimeProps.externalPluginPaths = mutableListOf(spec.path)
        TestApp.app.loadPlugins()
        assertTrue(Plugins.listPluginInfo().any { it.specification.id == "external.plugin" })
        openPage()
        // Clicking the first ✕ removes the path from the settings and unregisters the plugin.
        onAllNodesWithText("✕")[0].performScrollTo().performClick()
        assertEquals(emptyList(), AppInfo.runtimeProps.externalPluginPaths)
        assertFalse(Plugins.listPluginInfo().any { it.specification.id == "external.plugin" })
    }

    @Test
    fun `switching the language redraws the page`() = runComposeUiTest {
        openPage()
        // The language change redraws asynchronously, so waitUntil polls for the translated text.
        click("English")
        onNodeWithText("中文").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("语言").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("通用").assertExists()
        // Switching back to English restores the shared language setting.
        onNodeWithText("中文").performClick()
        onNodeWithText("English").performClick()
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Language").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(LanguageType.ENGLISH, AppInfo.runtimeProps.language)
    }

    @Test
    fun `the comparator puts enabled services first`() {
        // An enabled service sorts before a disabled one, even with a higher priority number.
        val pairs = listOf("a" to ServicePriority("a", 0, false), "b" to ServicePriority("b", 1, true))
        assertEquals(listOf("b", "a"), pairs.sortedWith(ServicePriorityPairComparator()).map { it.first })
    }
}
