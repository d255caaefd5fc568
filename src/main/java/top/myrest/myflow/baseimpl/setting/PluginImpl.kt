package top.myrest.myflow.baseimpl.setting

import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins

/**
 * Ordered as listPluginInfo(true), then as each spec lists them.
 */
object PluginImpl {
    /** The placeholder updaters that the enabled plugins declare. */
    fun allComposePlaceholderUpdaters(): List<PluginSpecification.PlaceholderUpdater> =
        Plugins.listPluginInfo(true).flatMap { it.specification.placeholderUpdaters }
}
