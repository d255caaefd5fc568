/*
 * Gathers, on each call, every pinnable action and pinnable func page across the listed plugins
 * into one sorted observable list. Each entry records its plugin, display name, pin id and whether
 * the runtime settings already pin it. An action can add two entries: one for itself and more for
 * its handler's func pages.
 */
package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import top.myrest.myflow.AppInfo
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins

/**
 * Collects the pinnable actions and func pages of all plugins.
 */
internal object PinIdsProvider : () -> MutableState<List<PinPair>> {
    override fun invoke(): MutableState<List<PinPair>> {
        val pinIds = mutableListOf<PinPair>()
        Plugins.listPluginInfo(false).forEach plugins@{ info ->
            info.specification.actions.forEach actions@{ actSpec ->
                val pluginId = info.specification.id
                if (actSpec.pinName.isNotBlank()) {
                    val displayName = LanguageBundle.getBy(pluginId, actSpec.nameBundleId)
                    // The action's pin id comes from getPinId, while func page ids below are built
                    // as plugin id, a dot, then the pin name.
                    val pinId = actSpec.getPinId(pluginId)
                    val enabled = AppInfo.runtimeProps.pinActions.contains(pinId)
                    pinIds += PinPair(pluginId, displayName, pinId, enabled)
                }
                //检查是否有 pinnable Func Page
                val handler = info.getActionHandler(actSpec.handler)
                // Runs even when the action itself is not pinnable; a missing handler adds
                // nothing.
                handler?.funcPageResults?.forEach funcPages@{ funcResult ->
                    if (funcResult.pinName.isBlank()) return@funcPages
                    val displayName = LanguageBundle.getBy(pluginId, funcResult.nameBundleId)
                    val pinId = pluginId + "." + funcResult.pinName
                    val enabled = AppInfo.runtimeProps.pinActions.contains(pinId)
                    pinIds += PinPair(pluginId, displayName, pinId, enabled)
                }
            }
        }
        // Sorting happens once after collecting, so entries from all plugins are interleaved by
        // the comparator.
        return mutableStateOf(pinIds.sortedWith(PinPairComparator()))
    }
}
