package top.myrest.myflow.baseimpl.setting

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.ActionKeywordToolbar

class PinPair(val pluginId: String, val name: String, val pinId: String, var enabled: Boolean)

class ToolbarPair(val pluginId: String, val name: String, val toolbar: String, val handler: ActionKeywordToolbar?, var enabled: Boolean)

/**
 * Enabled first, in their saved order; equal otherwise, so a stable sort keeps the rest as they were.
 */
private fun <T> enabledInSavedOrder(saved: List<String>, enabled: (T) -> Boolean, id: (T) -> String) =
    compareBy<T> { if (enabled(it)) 0 else 1 }.thenBy { if (enabled(it)) saved.indexOf(id(it)) else 0 }

/**
 * The saved list is taken when the comparator is made. An enabled id missing from it gets index -1
 * and sorts before the saved ones.
 */
class PinPairComparator : Comparator<PinPair> by enabledInSavedOrder(AppInfo.runtimeProps.pinActions, { it.enabled }, { it.pinId })

/**
 * The same rule, ordered by enabledMainToolbar.
 */
class ToolbarPairComparator : Comparator<ToolbarPair> by enabledInSavedOrder(AppInfo.runtimeProps.enabledMainToolbar, { it.enabled }, { it.toolbar })
