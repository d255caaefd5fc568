/*
 * Builds, on each call, a fresh observable list of the plugin toolbars that can appear in the main
 * scene, each marked enabled or not from the runtime settings. It walks every listed plugin's
 * actions, maps unsuitable ones to null and drops them before sorting.
 */
package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import top.myrest.myflow.AppInfo
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins

/**
 * Collects the plugin toolbars that support the main scene.
 */
internal object MainToolbarPairsProvider : () -> MutableState<List<ToolbarPair>> {
    override fun invoke(): MutableState<List<ToolbarPair>> {
        // Each call reads plugins and runtime properties anew, so the returned state is a snapshot
        // and does not follow later changes.
        return mutableStateOf(Plugins.listPluginInfo(false).flatMap plugins@{ info ->
            info.specification.actions.map actions@{ actSpec ->
                if (actSpec.toolbar.isBlank()) null
                else {
                    val toolbarImpl = info.getActionToolbar(actSpec.toolbar)
                    // A toolbar name that resolves to no implementation, or one not supporting the
                    // main scene, becomes null and is filtered out below.
                    if (toolbarImpl?.isSupportMainScene == true) {
                        val displayName = LanguageBundle
                            .getBy(info.specification.id, actSpec.nameBundleId)
                        val enabled = AppInfo.runtimeProps.enabledMainToolbar
                            .contains(actSpec.toolbar)
                        ToolbarPair(
                            info.specification.id,
                            displayName,
                            actSpec.toolbar,
                            info.getActionToolbar(actSpec.toolbar),
                            enabled
                        )
                    } else null
                }
            }
        }.filterNotNull().sortedWith(ToolbarPairComparator()))
    }
}
