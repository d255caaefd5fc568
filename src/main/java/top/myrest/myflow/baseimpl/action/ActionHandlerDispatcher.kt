package top.myrest.myflow.baseimpl.action

import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.baseimpl.util.ActionKeywords
import top.myrest.myflow.plugin.Plugins

/**
 * Picks the action whose keyword is the first word of the text and asks its handler for results of the rest.
 */
class ActionHandlerDispatcher {
    fun dispatch(text: String): List<ActionResult> {
        // Only a space ends the keyword; a tab does not, so "settings\tGen" is one keyword.
        val keyword = text.trimStart().substringBefore(' ')
        if (keyword.isEmpty()) return emptyList()
        // With no space the rest is "". For "settings  Gen" the rest is "Gen", with the extra
        // spaces dropped.
        val rest = text.trimStart().substringAfter(' ', "").trimStart()
        // The first enabled plugin with an available matching action wins. If that action has no
        // handler, later plugins are tried.
        for (plugin in Plugins.listPluginInfo(true)) {
            val action = plugin.specification.actions.firstOrNull { it.isAvailable && keyword in it.keywords } ?: continue
            val handler = plugin.getActionHandler(action.handler) ?: continue
            return handler.queryArgAction(ActionParam(ActionKeywords.parseToArgs(rest, emptyList())))
        }
        return emptyList()
    }
}
