// Stand-in for the plugin API's AppInfo (the maker's API can't be had): only the members that baseimpl calls.
package top.myrest.myflow

import androidx.compose.material.Colors
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicReference
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.language.CurrentLanguageBundle
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins

object AppInfo {
    /** The app folder: the system property `myflow.appDir`, else `.myflow` in the user's home. */
    val appDir: String = System.getProperty("myflow.appDir") ?: Paths.get(System.getProperty("user.home"), ".myflow").toString()

    val tempDir: String = Paths.get(appDir, "temp").toString()

    val versionProps = mapOf("version" to (AppInfo::class.java.`package`?.implementationVersion ?: "dev"))

    var configProps = ConfigProps()

    var runtimeProps = ConfigProps()

    val mainToolbars = AtomicReference<List<ActionKeywordToolbar>>(emptyList())

    var themeColors: Colors by mutableStateOf(androidx.compose.material.lightColors())

    var currLanguageBundle = CurrentLanguageBundle(emptyMap())

    val actionWindow = ActionWindowState()

    /** The action windows that the enabled plugins declare. */
    fun listActionWindowProvider(): List<PluginSpecification.ServiceSpec> =
        Plugins.listPluginInfo(true).flatMap { it.specification.actionWindows }

    /** Opacity and width of the shown action window; the window reads them as it draws. */
    class ActionWindowState {
        var opacity by mutableStateOf(1f)
        var width by mutableStateOf(800)
    }
}
