// Stand-in for the plugin API's actions (the maker's API can't be had): results, their callbacks, arguments,
// handlers, callback extensions and placeholder updaters, with only the members that baseimpl calls.
package top.myrest.myflow.action

import androidx.compose.runtime.Composable
import java.util.concurrent.ConcurrentHashMap
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.FuncPageToolbar
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.initClass

/** One piece of a result's title; highlighted pieces are drawn in bold. */
data class ActionResultTitle(val value: String, val highlight: Boolean)

fun getPlain(value: String) = ActionResultTitle(value, false)

fun getHighlight(value: String) = ActionResultTitle(value, true)

fun getSeparateByBundledLanguage() = ActionResultTitle(AppInfo.currLanguageBundle.wordSep, false)

class ActionResultCallback(val method: ActionMethod)

fun singleCallback(method: ActionMethod) = listOf(ActionResultCallback(method))

class ActionResult(
    val actionId: String,
    val pluginId: String,
    score: Int,
    val logo: String,
    val title: List<ActionResultTitle>,
    val result: Any? = null,
    val callbacks: List<ActionResultCallback> = emptyList(),
)

/** A page that a result opens in the action window; [content] draws it, given [arg]. */
class ActionKeywordFuncPageContentResult(
    pinName: String?,
    logo: String,
    height: Int,
    val nameBundleId: String,
    val name: String,
    pinned: Boolean,
    val arg: String,
    onClose: (() -> Unit)?,
    toolbar: FuncPageToolbar?,
    tintIcon: Boolean,
    val content: @Composable FuncPageScope.(String) -> Unit,
) {
    val pinName = pinName ?: nameBundleId
}

class ActionParam(val args: List<Arg>) {
    val resolvedArgumentsWithoutWhitespace: String
        get() = args.joinToString("") { it.value.toString() }.filterNot { it.isWhitespace() }

    data class Arg(val value: Any, val type: ActionArgType, val sep: Char)
}

abstract class ActionRequireArgHandler {
    open val funcPageResults: List<ActionKeywordFuncPageContentResult> = emptyList()

    abstract val argRequireMode: Pair<ActionArgMode, List<ActionArgType>>

    open val isSupportHotEventTrigger: Boolean = false

    open fun triggerOnHotEvent(hotEventType: HotEventType) {}

    abstract fun queryArgAction(param: ActionParam): List<ActionResult>
}

/** A plugin's extension of result callbacks; registered ones are kept by plugin id. */
interface ActionCallbackExtension

object ActionCallbackExtensions {
    private val registered = ConcurrentHashMap<ActionCallbackExtension, String>()

    fun register(pluginId: String, extension: ActionCallbackExtension) {
        registered[extension] = pluginId
    }

    fun remove(extension: ActionCallbackExtension) {
        registered.remove(extension)
    }

    fun list(): Map<ActionCallbackExtension, String> = registered
}

/** Gives the action window its placeholder text; the one in use is named by the runtime settings. */
abstract class ActionPlaceholderUpdater {
    abstract val placeholderValue: String

    companion object {
        private var cached: Pair<String, ActionPlaceholderUpdater>? = null

        val currentUpdater: ActionPlaceholderUpdater?
            get() {
                val name = AppInfo.runtimeProps.actionPlaceholderUpdater
                if (name.isBlank()) return null
                cached?.takeIf { it.first == name }?.let { return it.second }
                val plugin = Plugins.listPluginInfo(true).firstOrNull { p -> p.specification.placeholderUpdaters.any { it.updater == name } }
                val updater: ActionPlaceholderUpdater = initClass(name, plugin?.classLoader ?: ActionPlaceholderUpdater::class.java.classLoader)
                cached = name to updater
                return updater
            }

        /** Drops the updater in use, so the next placeholder comes from a fresh one. */
        fun restoreCounts() {
            cached = null
        }
    }
}
