/*
 * Starts the application: configApp runs a fixed sequence that prepares directories, settings,
 * proxy, database, component wiring, plugins, languages, action window, theme, main toolbar,
 * plugin HTTP modules, plugin settings and data sync. The order carries dependencies. Plugins are
 * registered before provideActionWindow, configTheme and configMainToolbar, which search
 * Plugins.listPluginInfo for the plugin that declares a class and use its class loader.
 * loadPlugins also fills in a default action window provider that provideActionWindow reads later.
 * The open and protected open members let a subclass replace single steps, such as getReplacement,
 * openDb or configTheme.
 */
package top.myrest.myflow.baseimpl

import cn.hutool.core.io.FileUtil
import cn.hutool.core.lang.JarClassLoader
import cn.hutool.core.util.ReflectUtil
import cn.hutool.system.oshi.OshiUtil
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicLong
import org.dizitart.no2.Nitrite
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.actionwindow.MyActionWindowProvider
import top.myrest.myflow.baseimpl.action.ActionHandlerDispatcher
import top.myrest.myflow.baseimpl.action.ActionResultExecutor
import top.myrest.myflow.baseimpl.event.AppEventConfigure
import top.myrest.myflow.baseimpl.event.NativeConfigure
import top.myrest.myflow.baseimpl.plugin.PluginConfigInitializer
import top.myrest.myflow.baseimpl.plugin.PluginRegistry
import top.myrest.myflow.baseimpl.setting.SettingKeys
import top.myrest.myflow.baseimpl.theme.LightTheme
import top.myrest.myflow.baseimpl.theme.readThemeByJsonFile
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.component.ActionWindowProvider
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.ThemeProvider
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.data.DataSyncServices
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.db.NitriteLuceneService
import top.myrest.myflow.dev.DevProps
import top.myrest.myflow.http.HttpServices
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.PluginCycleListener
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.PlatformProperty
import top.myrest.myflow.util.Platforms
import top.myrest.myflow.util.Threads
import top.myrest.myflow.util.getCurrWorkDir
import top.myrest.myflow.util.getJavaClassName
import top.myrest.myflow.util.initClass

/**
 * Open so a subclass can replace single startup steps while configApp keeps their order.
 */
open class FlowApp {
    internal val log: Logger = LoggerFactory.getLogger(FlowApp::class.java)

    open fun configApp() {
        // Dev mode is switched off before any other step runs.
        DevProps.dev = false

        // The hook is registered first, so the settings are written at JVM exit even if a later
        // startup step throws.
        this.registerShutdownHook()
        printLaunchLog()

        FileUtil.mkdir(AppInfo.appDir)

        // 读取配置项
        ConfigProps.load()
        // 设置代理
        configProxy()

        // 初始化数据库
        openDb()
        // 初始化replacement
        replacement = getReplacement()
        // 初始化event
        replacement.appEventConfigure.init()
        // 构建composes的api
        Composes.apis = replacement.api
        // 加载插件
        loadPlugins()
        // 加载i18n
        LanguageBundle.load()
        // 提供ActionWindow service
        provideActionWindow()
        // 加载主题
        configTheme()
        // 配置主工具栏
        configMainToolbar()
        // 注册插件http模块
        HttpServices.registerPluginHttpModules()
        // 初始化插件配置
        PluginConfigInitializer.initPluginConfigure()
        // 初始化数据同步
        DataSyncServices.init()
        // 创建临时文件目录
        FileUtil.mkdir(AppInfo.tempDir)

        // Logged last, after every step has succeeded, as the versions serialized to JSON.
        log.info("version info: {}", with(Jackson) { AppInfo.versionProps.toJsonString() })
    }

    internal fun configProxy() {
        this.configProxy(AppInfo.runtimeProps.proxy)
    }

    /**
     * At exit the runtime settings are copied over the stored ones and written, so changes made
     * while the app ran are kept.
     */
    protected open fun registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(Threads.newThread("shutdown-hook", {
            AppInfo.configProps = AppInfo.runtimeProps
            ConfigProps.write()
        }))
    }

    private fun configProxy(proxy: String) {
        if (proxy.isEmpty()) {
            System.clearProperty("http.proxyHost")
            System.clearProperty("https.proxyHost")
            System.clearProperty("http.proxyPort")
            System.clearProperty("https.proxyPort")
            log.info("clear proxy properties")
            return
        }
        val hostWithPort = proxy.removePrefix("http://").removePrefix("https://")
        if (hostWithPort.contains(':')) {
            // Destructuring takes only the first two parts, so "h:1:2" sets port "1" and ignores
            // the rest.
            val (host, port) = hostWithPort.split(':')
            if (host.isNotBlank() && port.isNotBlank()) {
                System.setProperty("http.proxyHost", host)
                System.setProperty("https.proxyHost", host)
                System.setProperty("http.proxyPort", port)
                System.setProperty("https.proxyPort", port)
                log.info("set proxy: {}", proxy)
                return
            }
        }
        // A value with no colon, or an empty host or port, falls back to clearing all four proxy
        // properties, so a malformed setting never leaves an earlier proxy active.
        this.configProxy("")
    }

    internal val reduceNativeMoveEvent = AtomicLong(0)

    /**
     * Bundles the action, event, native and setting components with this app and the API object.
     * configApp stores the result in replacement and hands its api to Composes.
     */
    protected open fun getReplacement(): Replacement {
        return Replacement(
            ActionHandlerDispatcher(),
            ActionResultExecutor(),
            AppEventConfigure(),
            NativeConfigure(),
            SettingKeys(),
            this,
            ApisImpl()
        )
    }

    /**
     * Logs the OS and, by reflection, each field of platformInfo that is a PlatformProperty; other
     * fields are skipped.
     */
    private fun printLaunchLog() {
        log.info("start myflow")
        val os = OshiUtil.getOs()
        log.info(os.manufacturer + " " + os.family + " " + os.versionInfo.version + " " + os.versionInfo.buildNumber)

        val fieldsValue = ReflectUtil.getFieldsValue(Platforms.platformInfo)
        for (e in fieldsValue) {
            if (e is PlatformProperty) {
                log.info(e.key + ": " + e.value)
            }
        }
    }

    /**
     * Uses the configured service class name or, if blank, the first listed provider, and first()
     * throws if none is listed. The class is loaded through the plugin that declares it, or
     * through the app's own class loader. The cast throws if the class is not an
     * ActionWindowProvider.
     */
    private fun provideActionWindow() {
        val actionWindowProvider = AppInfo.runtimeProps.actionWindowProvider
        val service = if (actionWindowProvider.isNullOrBlank()) {
            AppInfo.listActionWindowProvider().first().service
        } else {
            actionWindowProvider
        }
        val plugin = Plugins.listPluginInfo(true).firstOrNull { p ->
            p.specification.actionWindows.any { s -> s.service == service }
        }
        val classLoader = plugin?.classLoader ?: javaClass.classLoader

        Composes.actionWindowProvider = initClass(service, classLoader) as ActionWindowProvider
        log.info("action window provider: {}", service)
    }

    /**
     * The enabled list sets the order. For example, ["b", "a"] maps b to 0 and a to 1, so the
     * toolbars are stored as b then a, whatever the plugin order. If a name appears twice in the
     * list, toMap keeps its last index. Actions that are unavailable, have a blank toolbar, are
     * not enabled, or whose plugin returns no toolbar are skipped. The result replaces
     * mainToolbars as a whole.
     */
    fun configMainToolbar() {
        val enabledToolbars = AppInfo.runtimeProps.enabledMainToolbar.mapIndexed {i, s -> s to i}.toMap()
        val toolbars = mutableListOf<Pair<Int, ActionKeywordToolbar>>()

        for (plugin in Plugins.listPluginInfo(true)) {
            for (it in plugin.specification.actions) {
                if (!it.isAvailable) {
                    continue
                }
                if (it.toolbar.isBlank()) {
                    continue
                }
                val idx = enabledToolbars[it.toolbar] ?: continue
                val toolbar = plugin.getActionToolbar(it.toolbar) ?: continue
                toolbars.add(idx to toolbar)
            }
        }
        // sortedBy is stable, so toolbars with the same index keep the plugin order.
        AppInfo.mainToolbars.set(toolbars.sortedBy { (idx, _) -> idx }.map { (_, toolbar) -> toolbar })
    }

    open fun uninstallPlugin(path: String, shouldDeleteSavedData: Boolean) {
        // An external plugin is saved as the path of its spec file; its folder is the plugin path.
        PluginRegistry.unregister(File(path).parent)
    }

    /**
     * The built-in spec is read from the classpath and registered with an empty path, no cycle
     * listener and the app class loader. Then the plugin in the working directory and each
     * external path are loaded. This must run before provideActionWindow, which needs the default
     * provider set here.
     */
    open fun loadPlugins() {
        if (AppInfo.runtimeProps.actionWindowProvider.isEmpty()) {
            AppInfo.runtimeProps.actionWindowProvider = MyActionWindowProvider::class.java.name
        }
        val builtinSpec = Jackson.yamlMapper.readValue(javaClass.getResource("/builtin/plugin-spec.yml"), PluginSpecification::class.java)
        PluginRegistry.register("", builtinSpec, null, javaClass.classLoader)
        Plugins.reBundleLanguage(builtinSpec.id, PluginRegistry.bundleLanguage(builtinSpec.id, "", builtinSpec.languageBundleName, javaClass.classLoader))
        val path = getCurrWorkDir()
        val pluginSpecFile = Paths.get(path, "plugin-spec.yml").toFile()
        loadPlugin(path, pluginSpecFile)
        // External plugins load like the working-directory one, from the folder of their spec file.
        AppInfo.runtimeProps.externalPluginPaths.forEach { loadPlugin(File(it).parent, File(it)) }
    }

    private fun loadPlugin(path: String, pluginSpecFile: File) {
        log.info("prepare to load plugin spec yaml: {}", pluginSpecFile.absolutePath)
        // A plugin spec (the working directory's, or an external one) is loaded as a local plugin;
        // without the file nothing is registered.
        if (pluginSpecFile.exists()) {
            val content = FileUtil.readUtf8String(pluginSpecFile)
            val spec = Jackson.yamlMapper.readValue(content, PluginSpecification::class.java)
            val classLoader: ClassLoader
            val cycleListener: PluginCycleListener?
            if (DevProps.compiledClassDir.isNotEmpty()) {
                val jarLoader = JarClassLoader()
                jarLoader.addURL(File(DevProps.compiledClassDir))
                classLoader = jarLoader
                cycleListener = if (spec.cycleListener.isBlank()) null else initClass(spec.cycleListener, classLoader)
            } else {
                classLoader = javaClass.classLoader
                cycleListener = if (spec.cycleListener.isBlank()) null else initClass(spec.cycleListener, classLoader)
            }
            // Registration comes before the language bundle, which is built with the same class
            // loader and then attached to the plugin id.
            PluginRegistry.register(path, spec, cycleListener, classLoader)
            val languageBundle = PluginRegistry.bundleLanguage(spec.id, path, spec.languageBundleName, classLoader)
            Plugins.reBundleLanguage(spec.id, languageBundle)
        }
    }

    /**
     * With no theme set, the built-in light theme is used and its class name is logged. A name
     * ending in ".json" is read as a theme file. Any other name is a provider class, loaded
     * through the plugin that declares it or through the app's own loader.
     */
    open fun configTheme() {
        var themeName = AppInfo.runtimeProps.theme
        if (themeName.isNullOrEmpty()) {
            val lightTheme = LightTheme()
            AppInfo.themeColors = lightTheme.provideTheme()
            themeName = getJavaClassName(lightTheme)
        } else {
            if (themeName.endsWith(".json")) {
                AppInfo.themeColors = readThemeByJsonFile(FileUtil.file(themeName))
            } else {
                val plugin = Plugins.listPluginInfo(true).firstOrNull { p ->
                    p.specification.themes.any { s -> s.service == themeName }
                }
                val classLoader = plugin?.classLoader ?: javaClass.classLoader
                AppInfo.themeColors = (initClass(themeName, classLoader) as ThemeProvider).provideTheme()
            }
        }
        log.info("theme provider: {}", themeName)
    }

    /**
     * Opens or, on first run, creates the compressed Nitrite file "my.db" in the app directory,
     * with Lucene text indexing kept in that directory. configApp calls this after the settings
     * load and before replacement, events and plugins, so MyDb.db is set before they run.
     */
    open fun openDb() {
        val dbPath = Paths.get(AppInfo.appDir, "my.db").toAbsolutePath().toString()
        MyDb.db =
            Nitrite.builder().textIndexingService(NitriteLuceneService(AppInfo.appDir)).compressed()
                .filePath(dbPath).openOrCreate("myflow", "password")
    }
}
