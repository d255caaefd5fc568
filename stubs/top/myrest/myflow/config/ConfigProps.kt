// Stand-in for the plugin API's ConfigProps (the maker's API can't be had): the settings that baseimpl reads
// and writes, kept as YAML in the app folder.
package top.myrest.myflow.config

import java.io.File
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.util.Jackson

data class ConfigProps(
    var proxy: String = "",
    var actionWindowProvider: String = "",
    var theme: String = "",
    var language: LanguageType = LanguageType.ENGLISH,
    var enabledMainToolbar: MutableList<String> = mutableListOf(),
    var pinActions: MutableList<String> = mutableListOf(),
    var disabledCallbackExtensions: MutableSet<String> = mutableSetOf(),
    var externalPluginPaths: MutableList<String> = mutableListOf(),
    var mouseLongClickMinDuration: Long = 500,
    var exitActionFocusModeKey: String = "",
    var httpPort: Int = 8177,
    var actionPlaceholderUpdater: String = "",
    var opacity: Float = 1f,
    var actionWindowInitWidth: Int = 800,
    var autoUpdate: Boolean = false,
    var showOnStartup: Boolean = true,
    var runOnBoot: Boolean = false,
    var pinActionWindowOnStartupShow: Boolean = false,
    var enableNotificationSound: Boolean = true,
    var allowActionTextTypeSpecified: Boolean = false,
    var plugins: PluginServices = PluginServices(),
    var localizationMatchers: MutableList<ServicePriority> = mutableListOf(),
    var translators: MutableList<TranslatorPriority> = mutableListOf(),
) {
    data class ServicePriority(var service: String = "", var priority: Int = 0, var enabled: Boolean = true)

    data class TranslatorPriority(var service: String = "", var enabled: Boolean = true)

    data class ServiceName(var service: String = "", var nameBundleId: String = "")

    data class PluginServices(var style: MutableList<ServiceName> = mutableListOf(), var theme: MutableList<ServiceName> = mutableListOf())

    companion object {
        private val file get() = File(AppInfo.appDir, "config.yml")

        /** Reads the settings file (defaults when it is missing); the runtime settings start as a copy. */
        fun load() {
            AppInfo.configProps = if (file.exists()) Jackson.yamlMapper.readValue(file, ConfigProps::class.java) else ConfigProps()
            AppInfo.runtimeProps = Jackson.yamlMapper.readValue(Jackson.yamlMapper.writeValueAsString(AppInfo.configProps), ConfigProps::class.java)
        }

        fun write() {
            Jackson.yamlMapper.writeValue(file, AppInfo.configProps)
        }
    }
}
