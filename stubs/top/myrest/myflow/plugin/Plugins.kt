// Stand-in for the plugin API's plugin model (the maker's API can't be had): the spec read from plugin-spec.yml,
// the registered plugins and what they provide.
package top.myrest.myflow.plugin

import java.util.concurrent.ConcurrentHashMap
import top.myrest.myflow.action.ActionCallbackExtension
import top.myrest.myflow.action.ActionRequireArgHandler
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.util.initClass

data class PluginSpecification(
    val id: String = "",
    val pluginName: String = "",
    val cycleListener: String = "",
    val languageBundleName: String = "",
    val actions: List<ActionSpec> = emptyList(),
    val actionWindows: List<ServiceSpec> = emptyList(),
    val themes: List<ServiceSpec> = emptyList(),
    val localizationMatchers: List<ServiceSpec> = emptyList(),
    val compatibleTranslators: List<ServiceSpec> = emptyList(),
    val actionResultCallbackExtensions: List<ServiceSpec> = emptyList(),
    val placeholderUpdaters: List<PlaceholderUpdater> = emptyList(),
) {
    data class ActionSpec(
        val keywords: List<String> = emptyList(),
        val handler: String = "",
        val toolbar: String = "",
        val pinName: String = "",
        val nameBundleId: String = "",
        val isAvailable: Boolean = true,
    ) {
        fun getPinId(pluginId: String) = "$pluginId.$pinName"
    }

    data class ServiceSpec(val service: String = "", val nameBundleId: String = "")

    data class PlaceholderUpdater(val updater: String = "", val previewText: String = "")
}

/** Told when its plugin is registered and when it is removed. */
interface PluginCycleListener {
    fun onLoaded() {}

    fun onUnloaded() {}
}

class PluginInfo(val specification: PluginSpecification, val path: String, val classLoader: ClassLoader?, val cycleListener: PluginCycleListener?) {
    private val instances = ConcurrentHashMap<String, Any>()

    private fun <T : Any> instance(className: String): T? =
        if (className.isBlank() || classLoader == null) null else instances.getOrPut(className) { initClass<T>(className, classLoader) } as T

    fun getActionHandler(className: String): ActionRequireArgHandler? = instance(className)

    fun getActionToolbar(className: String): ActionKeywordToolbar? = instance(className)

    val callbackExtensionMap: Map<String, ActionCallbackExtension>
        get() = specification.actionResultCallbackExtensions.associate { it.service to instance<ActionCallbackExtension>(it.service)!! }
}

object Plugins {
    private val plugins = LinkedHashMap<String, PluginInfo>()
    private val languageBundles = ConcurrentHashMap<String, Map<String, String>>()

    /** Every registered plugin counts as enabled: nothing in this build disables one. */
    @Suppress("UNUSED_PARAMETER")
    fun listPluginInfo(enabledOnly: Boolean = false): List<PluginInfo> = synchronized(plugins) { plugins.values.toList() }

    fun register(info: PluginInfo) {
        synchronized(plugins) { plugins[info.specification.id] = info }
    }

    fun unregister(id: String): PluginInfo? = synchronized(plugins) { plugins.remove(id) }.also { languageBundles.remove(id) }

    fun reBundleLanguage(id: String, bundle: Map<String, String>) {
        languageBundles[id] = bundle
    }

    fun languageBundle(id: String): Map<String, String> = languageBundles[id] ?: emptyMap()

    /** The translator services that the enabled plugins declare. */
    val translators get() = listPluginInfo(true).flatMap { p -> p.specification.compatibleTranslators.map { it.service } }

    /** The localization matcher services that the enabled plugins declare. */
    val localizationMatchers get() = listPluginInfo(true).flatMap { p -> p.specification.localizationMatchers.map { it.service } }
}
