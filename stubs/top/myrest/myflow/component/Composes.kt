// Stand-in for the plugin API's component contracts (the maker's API can't be had): only the members that
// baseimpl calls, plus what the start needs to show the action window.
package top.myrest.myflow.component

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.action.ActionResult

/** What the action window asks of the app: the results of typed text, and the handling of a chosen one. */
interface Apis {
    fun query(text: String): List<ActionResult>

    fun execute(result: ActionResult)
}

interface ActionWindowProvider {
    /** Shows the action window; returns when it is closed. */
    fun show()

    /** Opens the page, or brings it forward when a page of that plugin and name is open already. */
    fun pinOrOpenExist(pluginId: String, page: ActionKeywordFuncPageContentResult)

    /** Draws the whole window again, reading language, theme and settings afresh. */
    fun reRender()
}

interface ThemeProvider {
    fun provideTheme(): Colors
}

interface ActionKeywordToolbar {
    val isSupportMainScene: Boolean
}

/** The toolbar a func page shows beside its title. */
interface FuncPageToolbar

/** What a func page's content is drawn in. */
open class FuncPageScope {
    private var lastIntercept = 0L

    /** True when called again within 500 ms of the last call that passed. */
    fun tryIntercept(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastIntercept < 500) return true
        lastIntercept = now
        return false
    }
}

object Composes {
    lateinit var apis: Apis

    var actionWindowProvider: ActionWindowProvider? = null

    /** The logo to draw for a key: the given one, else `logos/<key>.png`, with the class loader to read it through. */
    fun resolveLogo(key: String, classLoader: ClassLoader?, logo: String): Pair<String, ClassLoader> =
        logo.ifBlank { "logos/$key.png" } to (classLoader ?: Composes::class.java.classLoader)

    /** Kept while the func page stays open. */
    @Composable
    fun <T> remember4FuncPage(calculation: () -> T): T = remember { calculation() }

    /** Kept until the language changes. */
    @Composable
    fun <T> cacheByCurrentLanguage(calculation: () -> T): T = remember(AppInfo.runtimeProps.language) { calculation() }
}
