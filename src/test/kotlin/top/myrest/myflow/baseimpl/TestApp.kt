/*
 * Provides test doubles that plugins and settings refer to by class name, and one lazily started
 * app shared by every test class.
 */
package top.myrest.myflow.baseimpl

import androidx.compose.material.darkColors
import androidx.compose.ui.graphics.Color
import java.io.File
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionCallbackExtension
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.component.ThemeProvider

class ToolbarA : ActionKeywordToolbar {
    override val isSupportMainScene = true
}

class ToolbarB : ActionKeywordToolbar {
    override val isSupportMainScene = true
}

class TestTheme : ThemeProvider {
    override fun provideTheme() = darkColors(primary = Color(0xFF112233))
}

class TestExtension : ActionCallbackExtension

/** Starts the app once per run: a fresh app folder with a saved proxy, and the test plugin in the working directory. */
object TestApp {
    val app: FlowApp by lazy {
        // Wiping the app folder first means each run starts from only the config written below.
        File(AppInfo.appDir).deleteRecursively()
        File(AppInfo.appDir).mkdirs()
        File(AppInfo.appDir, "config.yml").writeText("proxy: \"localhost:3128\"\n")
        val workDir = System.getProperty("user.dir")
        // user.dir is swapped only around configApp, so plugin loading sees the test workdir, and
        // it is put back afterwards.
        System.setProperty("user.dir", File("src/test/resources/workdir").absolutePath)
        FlowApp().also {
            it.configApp()
            System.setProperty("user.dir", workDir)
        }
    }
}
