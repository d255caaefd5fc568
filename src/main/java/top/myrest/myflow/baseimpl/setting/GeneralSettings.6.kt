package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import top.myrest.myflow.AppInfo
import top.myrest.myflow.baseimpl.plugin.PluginRegistry
import top.myrest.myflow.baseimpl.replacement
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.SettingCombo
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.ShouldGloballyReRenderEvent
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.AsyncTasks

@Composable
private fun LanguageSetting() {
    // 界面语言
    val languageDelegate = remember {
        // remember keeps the shown name across recompositions; choose updates it directly.
        mutableStateOf(AppInfo.runtimeProps.language.localeName)
    }
    SettingCombo(
        title = AppInfo.currLanguageBundle.language,
        content = languageDelegate.value,
        values = LanguageType.availableLanguages.keys.toList(),
        getName = { it.localeName },
        choose = {
            languageDelegate.value = it.localeName
            // 真正选中新的语言时：
            // 1. 重新加载语言包。
            // 2. 遍历已加载的插件，将其语言包重新本地化。
            // 3. 发送事件：全局重渲染。
            if (AppInfo.runtimeProps.language != it) {
                AppInfo.runtimeProps.language = it
                // The runtime language is assigned before the async task starts, so
                // LanguageBundle.load() and each plugin rebundle read the new value; the reload
                // runs off the calling thread.
                AsyncTasks.execute {
                    LanguageBundle.load()
                    Plugins.listPluginInfo()
                        .forEach { p ->
                            if (p.classLoader == null) return@forEach
                            // Plugins with no class loader are skipped above, since their bundle
                            // cannot be rebuilt; the non-null assertion relies on that check.
                            Plugins.reBundleLanguage(
                                p.specification.id,
                                PluginRegistry.bundleLanguage(
                                    p.specification.id,
                                    p.path,
                                    p.specification.languageBundleName,
                                    p.classLoader!!
                                )
                            )
                        }
                    // Emitted only after the base bundle and every plugin bundle are rebuilt, so
                    // the re-render sees the new language everywhere.
                    EventBus.emit(ShouldGloballyReRenderEvent())
                }
            }
        },
    ) {}
}

@Composable
private fun StyleSetting() {
    // 风格
    val styles = Composes.cacheByCurrentLanguage { AppInfo.runtimeProps.plugins.style }
    val styleDelegate = remember {
        // If no style plugin matches the current provider, the combo starts with an empty name and
        // any choice counts as a change.
        mutableStateOf(styles.find { it.service == AppInfo.runtimeProps.actionWindowProvider }?.nameBundleId ?: "")
    }
    SettingCombo(
        title = AppInfo.currLanguageBundle.shared.style,
        content = styleDelegate.value,
        values = styles,
        getName = { it.nameBundleId },
        choose = {
            if (styleDelegate.value != it.nameBundleId) {
                // Unlike the language and theme choices, the style choice never updates
                // styleDelegate, so the combo's shown value stays at its initial name unless the
                // composable is recreated.
                AppInfo.runtimeProps.actionWindowProvider = it.service

                // 触发全局重渲染。
                EventBus.emit(ShouldGloballyReRenderEvent())
            }
        }
    )
}

@Composable
private fun ThemeSetting() {
    // 主题色
    val themes = Composes.cacheByCurrentLanguage { AppInfo.runtimeProps.plugins.theme }
    val themeDelegate = remember {
        mutableStateOf(themes.find { it.service == AppInfo.runtimeProps.theme }?.nameBundleId ?: "")
    }
    SettingCombo(
        title = AppInfo.currLanguageBundle.shared.theme,
        content = themeDelegate.value,
        values = themes,
        getName = { it.nameBundleId },
        choose = {
            if (themeDelegate.value != it.nameBundleId) {
                AppInfo.runtimeProps.theme = it.service
                // The theme is applied to the app before the re-render event, so re-rendered
                // components pick up the new theme.
                replacement.flowApp.configTheme()

                // 触发全局重渲染。
                EventBus.emit(ShouldGloballyReRenderEvent())
            }
        }
    )
}
