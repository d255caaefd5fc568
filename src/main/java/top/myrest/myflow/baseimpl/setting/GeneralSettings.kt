package top.myrest.myflow.baseimpl.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.SettingCheckBox
import top.myrest.myflow.component.SettingHorizontalDivider
import top.myrest.myflow.component.SettingItemRow
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins

/**
 * Shows one checkbox per localization matcher, ordered by priority, and stores the enabled flags
 * in runtime props.
 */
@Composable
private fun LocalizationMatcherPrioritySetting() {
    // Built once per composition entry; saved matchers whose service has no name in an installed
    // plugin are dropped, so they never show or get written back from here.
    var localizationMatchers by remember {
        // 多语言转换器名称
        val localizationMatcherNames = Plugins.listPluginInfo(true).flatMap {
            it.specification.localizationMatchers.map { m ->
                // bundle | 插件名称
                m.service to (LanguageBundle.getBy(
                    bundleId = it.specification.id,
                    value = m.nameBundleId
                ) + " | " + it.specification.pluginName)
            }
        }.toMap()

        Plugins.localizationMatchers
        mutableStateOf(
            AppInfo.runtimeProps.localizationMatchers.mapNotNull { p -> localizationMatcherNames[p.service]?.let { name -> name to p } }
        )
    }
    // With no named matchers the divider and section are skipped entirely.
    if (localizationMatchers.isEmpty()) {
        return
    }
    SettingHorizontalDivider()
    // 本地化转换器优先级设置
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SettingItemRow { }
        // 勾选变更后先渲染占位行，下一次再渲染重新排序后的列表
        var reRender by remember {
            mutableStateOf(false)
        }
        // A toggle flips reRender, so the next pass draws the placeholder rows instead and swaps
        // the checkbox rows for the re-sorted list only on the pass after that.
        if (!reRender) {
            localizationMatchers.forEachIndexed { index, t ->
                SettingCheckBox(
                    text = t.first,
                    value = t.second.enabled,
                    onValueChange = {
                        reRender = true
                        localizationMatchers[index].second.enabled = it
                        localizationMatchers = localizationMatchers.sortedBy { m -> m.second.priority }
                        AppInfo.runtimeProps.localizationMatchers = localizationMatchers.map { it.second }.toMutableList()
                    }
                )
            }
        } else {
            // Writing state during composition triggers one more recomposition, which draws the
            // sorted checkboxes again; one placeholder row per entry keeps the column height
            // steady meanwhile.
            reRender = false
            repeat(localizationMatchers.size) {
                SettingItemRow { }
            }
        }
    }
}
