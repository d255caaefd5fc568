package top.myrest.myflow.baseimpl.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.baseimpl.replacement
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.SettingCheckBox
import top.myrest.myflow.component.SettingClosableRow
import top.myrest.myflow.component.SettingHorizontalDivider
import top.myrest.myflow.component.SettingItemRow
import top.myrest.myflow.component.SettingTextField
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins

@Composable
private fun CallbackExtensionSetting() {
    SettingHorizontalDivider()
    SettingItemRow {
        Text(LanguageBundle["plugin_setting_callback_extension_extensions"])
    }

    //枚举所有已安装或已加载的插件列表的回调扩展
    Plugins.listPluginInfo(true).forEach { p ->
        for(e in p.specification.actionResultCallbackExtensions) {

            // The remember key is positional, so the checkbox state follows the order in which
            // plugins and extensions are listed. Its first value is taken from the disabled set in
            // the runtime properties.
            var enabled by remember { mutableStateOf(!AppInfo.runtimeProps.disabledCallbackExtensions.contains(e.service)) }

            SettingCheckBox(
                LanguageBundle.getBy(p.specification.id, e.nameBundleId) + " | " + p.specification.pluginName,
                enabled
            ) { ok ->
                //更新checkbox反馈
                enabled = ok

                //注册或冻结callback-extension
                p.callbackExtensionMap[e.service]?.run {
                    // The disabled set and the registration are updated together, so the saved
                    // choice matches what is registered. If the plugin has no loaded instance for
                    // this service, only the checkbox changes.
                    if(enabled) {
                        AppInfo.runtimeProps.disabledCallbackExtensions.remove(e.service)
                        ActionCallbackExtensions.register(p.specification.id, this)
                    } else {
                        AppInfo.runtimeProps.disabledCallbackExtensions.add(e.service)
                        ActionCallbackExtensions.remove(this)
                    }
                }
            }
        }
    }
}

@Composable
private fun FuncPageScope.LoadExternalPluginSetting() {
    SettingHorizontalDivider()
    SettingItemRow {
        Text(LanguageBundle["plugin.setting.external.plugins"])
    }

    //显示文件选择器选择要加载的插件规格文件
    val externalPlugins = AppInfo.runtimeProps.externalPluginPaths.filter { it.isNotBlank() }.toMutableList()
    // A trailing empty entry always gives one blank row where a new plugin-spec file can be
    // chosen. With an empty saved list, this is the only row.
    externalPlugins.add("")
    for(idx in externalPlugins.indices) {
        val path = externalPlugins[idx]
        SettingClosableRow(content = {
            SettingTextField(
                path,
                LanguageBundle.getById(null, "shared.choose") + " plugin-spec.yml " + LanguageBundle.getById(null, "shared.file"),
                Modifier
                    .fillMaxWidth()
                    .padding(start = 6.dp)
                    .onPointerEvent(PointerEventType.Release) {
                        //防抖
                        if(this@LoadExternalPluginSetting.tryIntercept()) return@onPointerEvent

                        //提示选择文件
                        FileChooser.select("plugin-spec.yml", listOf("yml", "yaml"), FileChooser.FILE) {
                            // A cancelled or empty choice leaves both the row and the saved paths
                            // unchanged.
                            if(it.isNotBlank()) {
                                externalPlugins[idx] = it
                                AppInfo.runtimeProps.externalPluginPaths = externalPlugins.filter { it.isNotBlank() }.toMutableList()
                            }
                        }
                    }
            ) {}
        }) {
            // Removing by index works because each row captures its own idx and the list is
            // rebuilt from the saved paths on every composition. Only blank entries are dropped
            // when saving, so the trailing empty slot never persists.
            val pluginPath = externalPlugins.removeAt(idx)
            AppInfo.runtimeProps.externalPluginPaths = externalPlugins.filter { it.isNotBlank() }.toMutableList()
            // The path is removed from the saved list before the plugin is uninstalled.
            replacement.flowApp.uninstallPlugin(pluginPath, false)
        }
    }
}
