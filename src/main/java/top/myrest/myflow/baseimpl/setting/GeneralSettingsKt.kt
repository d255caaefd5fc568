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

// Builds the translator priority settings section: it loads the translators with their
// display names, keeps them in a state holder, re-sorts and saves them when a checkbox
// changes, and lays out one checkbox per translator.
@Composable
private fun TranslatorPrioritySetting() {
    var translators by remember {
        // Maps each service to "translator name | plugin name"; if two plugins share a service,
        // the last one wins.
        val translatorName = Plugins.listPluginInfo(true)
            .flatMap { pluginList ->
                pluginList.specification.compatibleTranslators.map {
                    Pair(
                        it.service,
                        "${
                            LanguageBundle.getBy(
                                pluginList.specification.id,
                                it.nameBundleId
                            )
                        } | ${pluginList.specification.pluginName}"
                    )
                }
            }.toMap()
        Plugins.translators
        mutableStateOf(
            AppInfo.runtimeProps.translators
                .mapNotNull {
                    // Translators whose service has no display name from a loaded plugin are
                    // dropped, and they are not written back on save.
                    Pair(
                        translatorName[it.service] ?: return@mapNotNull null, it
                    )
                }
        )
    }
    // With no named translators, neither the divider nor the section is shown.
    if (translators.isEmpty()) return
    SettingHorizontalDivider()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SettingItemRow {}
        // Set after a reorder so the next composition draws placeholders once and then
        // rebuilds the checkboxes in the new order.
        var renderFlag by remember { mutableStateOf(false) }
        if (!renderFlag) {
            translators.forEachIndexed { i, it ->
                SettingCheckBox(
                    text = it.first,
                    checked = it.second.enabled,
                    onCheckedChange = remember(i) {
                        { checked: Boolean ->
                            renderFlag = true
                            translators[i].second.enabled = checked
                            translators = translators
                                .sortedBy { !it.second.enabled }
                            // The saved list uses the new order, so enabled translators come first
                            // in priority.
                            AppInfo.runtimeProps
                                .translators = translators.map { it.second }.toMutableList()
                        }
                    }
                )
            }
        } else {
            // Writing state during composition schedules one more pass, which draws the real
            // checkboxes again.
            renderFlag = false
            // Placeholders keep the section's height steady while the checkbox list is rebuilt in
            // its new order.
            repeat(translators.size) {
                SettingItemRow {}
            }
        }
    }
}
