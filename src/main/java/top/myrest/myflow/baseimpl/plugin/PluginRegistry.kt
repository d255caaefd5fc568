/*
 * Adds and removes plugins in the shared plugin list and tells each plugin's cycle listener after
 * the change. It also loads a plugin's language bundle for the current language.
 */
package top.myrest.myflow.baseimpl.plugin

import java.io.File
import java.util.Properties
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.plugin.PluginCycleListener
import top.myrest.myflow.plugin.PluginInfo
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins

object PluginRegistry {
    fun register(path: String, spec: PluginSpecification, cycleListener: PluginCycleListener?, classLoader: ClassLoader) {
        // The plugin is in the list before onLoaded runs, so the listener can already find it
        // there.
        Plugins.register(PluginInfo(spec, path, classLoader, cycleListener))
        cycleListener?.onLoaded()
    }

    /** Removes every plugin loaded from [path]. */
    fun unregister(path: String) {
        // Several plugins can share one path; each is unregistered before its listener hears of
        // it.
        Plugins.listPluginInfo().filter { it.path == path }.forEach {
            Plugins.unregister(it.specification.id)
            it.cycleListener?.onUnloaded()
        }
    }

    /**
     * Reads `<languageBundleName>_<language>.properties` for the current language: from the plugin's folder, else
     * through its class loader; empty when neither has it.
     */
    fun bundleLanguage(id: String, path: String, languageBundleName: String, classLoader: ClassLoader): Map<String, String> {
        val name = languageBundleName + "_" + LanguageType.availableLanguages[AppInfo.runtimeProps.language] + ".properties"
        val file = File(path, name)
        // With an empty path the folder is skipped and only the class loader is asked. A missing
        // resource logs a warning and yields an empty map.
        val stream = (if (path.isNotEmpty() && file.isFile) file.inputStream() else classLoader.getResourceAsStream(name))
            ?: return emptyMap<String, String>().also { LoggerFactory.getLogger(javaClass).warn("no language bundle {} for {}", name, id) }
        val props = Properties()
        // The reader decodes the stream as UTF-8 and closes it once loading is done.
        stream.reader().use { props.load(it) }
        return props.stringPropertyNames().associateWith { props.getProperty(it) }
    }
}
