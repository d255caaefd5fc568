/*
 * Copies plugin declarations into the runtime settings. Style and theme lists are rebuilt on each
 * call, while translators and localization matchers are only appended when not yet saved. Each
 * plugin's callback extensions are registered unless their service is in the disabled set. Plugins
 * registered after a call are not reflected until it runs again.
 */
package top.myrest.myflow.baseimpl.plugin

import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.plugin.Plugins

/**
 * Carries what the plugins' specs declare into the settings that the settings page reads.
 */
object PluginConfigInitializer {
    fun initPluginConfigure() {
        val props = AppInfo.runtimeProps
        val plugins = Plugins.listPluginInfo(true)
        props.plugins.style = plugins.flatMap { it.specification.actionWindows }.map { ConfigProps.ServiceName(it.service, it.nameBundleId) }.toMutableList()
        props.plugins.theme = plugins.flatMap { it.specification.themes }.map { ConfigProps.ServiceName(it.service, it.nameBundleId) }.toMutableList()
        // New services are added after the saved ones, so the saved order stays.
        for (service in Plugins.translators) {
            if (props.translators.none { it.service == service }) props.translators.add(ConfigProps.TranslatorPriority(service, true))
        }
        for (service in Plugins.localizationMatchers) {
            if (props.localizationMatchers.none { it.service == service }) {
                // The new matcher's priority is the list size before adding, so with two saved
                // matchers the new one gets priority 2.
                props.localizationMatchers.add(ConfigProps.ServicePriority(service, props.localizationMatchers.size, true))
            }
        }
        for (plugin in plugins) {
            plugin.callbackExtensionMap.forEach { (service, extension) ->
                if (service !in props.disabledCallbackExtensions) ActionCallbackExtensions.register(plugin.specification.id, extension)
            }
        }
    }
}
