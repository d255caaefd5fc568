/*
 * Tests start-up of the shared test app and the settings it applies: proxy, theme and main toolbar
 * order, plus the plugin found in the working directory. Each test that changes a runtime setting
 * restores it at the end, because all tests share one app and one AppInfo.
 */
package top.myrest.myflow.baseimpl

import androidx.compose.ui.graphics.Color
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import top.myrest.myflow.AppInfo
import top.myrest.myflow.actionwindow.MyActionWindowProvider
import top.myrest.myflow.baseimpl.theme.LightTheme
import top.myrest.myflow.component.Composes
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins

class FlowAppTest {
    private val app = TestApp.app

    @Test
    fun `start opens the database, loads the settings and sets theme and action window`() {
        // The saved proxy comes from the config.yml that TestApp writes before starting.
        assertTrue(File(AppInfo.appDir, "my.db").isFile)
        assertEquals("localhost:3128", AppInfo.runtimeProps.proxy)
        assertTrue(Composes.actionWindowProvider is MyActionWindowProvider)
        assertEquals(LightTheme().provideTheme().primary, AppInfo.themeColors.primary)
    }

    @Test
    fun `proxy rules`() {
        // Sets the proxy, applies it and returns host:port, checking that the http and https
        // properties always agree.
        fun proxyOf(value: String): String? {
            AppInfo.runtimeProps.proxy = value
            app.configProxy()
            assertEquals(System.getProperty("http.proxyHost"), System.getProperty("https.proxyHost"))
            assertEquals(System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort"))
            return System.getProperty("http.proxyHost")?.let { it + ":" + System.getProperty("http.proxyPort") }
        }
        assertEquals("h:1", proxyOf("h:1"))
        assertEquals("h:2", proxyOf("http://h:2"))
        assertEquals("h:3", proxyOf("https://h:3"))
        // Text after the port is dropped.
        assertEquals("a:4", proxyOf("a:4:x"))
        // Each case first sets a valid proxy, so a null shows clearing. An empty value, a missing
        // or blank host and a missing port each clear both.
        for (cleared in listOf("", "h", ":5", "h:", " :6")) {
            proxyOf("h:1")
            assertNull(proxyOf(cleared), cleared)
        }
        AppInfo.runtimeProps.proxy = ""
        app.configProxy()
    }

    @Test
    fun `theme by default, by json file and by class name`() {
        AppInfo.runtimeProps.theme = ""
        app.configTheme()
        assertEquals(LightTheme().provideTheme().toString(), AppInfo.themeColors.toString())
        // A file path as the theme setting is read as JSON; only primary is given, so the other
        // colours stay light.
        val json = File.createTempFile("theme", ".json").apply { writeText("{\"primary\": \"#123456\"}") }
        AppInfo.runtimeProps.theme = json.path
        app.configTheme()
        assertEquals(Color(0xFF123456), AppInfo.themeColors.primary)
        // A class name as the theme setting selects that ThemeProvider.
        AppInfo.runtimeProps.theme = TestTheme::class.java.name
        app.configTheme()
        assertEquals(TestTheme().provideTheme().toString(), AppInfo.themeColors.toString())
        AppInfo.runtimeProps.theme = ""
        app.configTheme()
    }

    @Test
    fun `main toolbars follow the order of the setting`() {
        // The saved order, B before A, decides the toolbar order.
        AppInfo.runtimeProps.enabledMainToolbar = mutableListOf(ToolbarB::class.java.name, ToolbarA::class.java.name)
        app.configMainToolbar()
        assertEquals(listOf(ToolbarB::class.java, ToolbarA::class.java), AppInfo.mainToolbars.get().map { it.javaClass })
        AppInfo.runtimeProps.enabledMainToolbar = mutableListOf()
        app.configMainToolbar()
    }

    @Test
    fun `the working directory plugin is registered with its language bundle`() {
        val plugin = Plugins.listPluginInfo(true).single { it.specification.id == "test.plugin" }
        // TestApp points user.dir at src/test/resources/workdir while the app starts.
        assertTrue(plugin.path.endsWith("workdir"))
        assertEquals("Alpha", LanguageBundle.getBy("test.plugin", "alpha-name"))
    }
}
