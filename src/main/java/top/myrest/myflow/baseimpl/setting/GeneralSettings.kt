/*
 * Builds the general settings page as a column of composable sections. Each section reads its
 * starting values from AppInfo.runtimeProps and writes every user change straight back to it, in
 * some cases also pushing the change to the live window, the callback-extension registry,
 * AppInfo.mainToolbars or the event bus. Lists that come from plugins are built once with remember
 * or remember4FuncPage and held in MutableState, so a toggle replaces the whole list and triggers
 * recomposition. The reorderable lists use a two-pass pattern: a toggle sets a reRender flag, the
 * next composition draws only placeholder rows and clears the flag, and the following composition
 * draws the checkboxes in their new order. Language, style and theme changes end by emitting
 * ShouldGloballyReRenderEvent.
 */
package top.myrest.myflow.baseimpl.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import cn.hutool.core.io.FileUtil
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionCallbackExtensions
import top.myrest.myflow.action.ActionPlaceholderUpdater
import top.myrest.myflow.baseimpl.plugin.PluginRegistry
import top.myrest.myflow.baseimpl.replacement
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.Composes.remember4FuncPage
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.SettingCaptionText
import top.myrest.myflow.component.SettingCheckBox
import top.myrest.myflow.component.SettingClosableRow
import top.myrest.myflow.component.SettingCombo
import top.myrest.myflow.component.SettingHorizontalDivider
import top.myrest.myflow.component.SettingInputText
import top.myrest.myflow.component.SettingItemRow
import top.myrest.myflow.component.SettingSlider
import top.myrest.myflow.component.SettingTextField
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.enumeration.PlatformType
import top.myrest.myflow.event.CallNativeEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.ShouldGloballyReRenderEvent
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.AsyncTasks
import top.myrest.myflow.util.Platforms
import top.myrest.myflow.util.Runtimes
import top.myrest.myflow.util.toFile

/**
 * The general settings page: every section below, in order.
 */
@Composable
internal fun FuncPageScope.GeneralSettings() {
    // Sections compose top to bottom in this order, and each one draws its own leading divider if
    // it has one, so reordering these calls moves whole blocks.
    LanguageSetting()
    StyleSetting()
    ThemeSetting()
    WindowSetting()
    InputTextSetting()
    PlaceholderSetting()
    AppCheckedSetting()
    PinKeywordAndMainToolbarSetting()
    CallbackExtensionSetting()
    LoadExternalPluginSetting()
    // The two priority sections return before drawing anything, divider included, when no
    // configured entry has a label from an installed plugin.
    LocalizationMatcherPrioritySetting()
    TranslatorPrioritySetting()
}

@Composable
private fun LocalizationMatcherPrioritySetting() {
    // Computed once per composition. It maps each matcher service declared by the plugins to a
    // "localized name | plugin name" label, then keeps only the configured matchers whose service
    // has a label, in their configured order.
    var localizationMatchers by remember {
        // 多语言转换器名称
        val localizationMatcherNames = Plugins.listPluginInfo(true).flatMap {
            // If two plugins declare the same service, toMap keeps the pair added last, so the
            // later plugin's label wins.
            it.specification.localizationMatchers.map { m ->
                // bundle | 插件名称
                m.service to (LanguageBundle.getBy(
                    bundleId = it.specification.id,
                    value = m.nameBundleId
                ) + " | " + it.specification.pluginName)
            }
        }.toMap()

        // Example: configured services [A, B, C] with labels only for A and C give [(labelA, A),
        // (labelC, C)]. B is not shown, and it drops out of runtimeProps the next time a toggle
        // saves this list.
        mutableStateOf(
            AppInfo.runtimeProps.localizationMatchers.mapNotNull { p -> localizationMatcherNames[p.service]?.let { name -> name to p } }
        )
    }
    // Returning here, before the divider, leaves no empty section on the page.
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
        // An empty leading row, drawn in both passes so the list below starts at the same height.
        SettingItemRow { }
        // 勾选变更后先渲染占位行，下一次再渲染重新排序后的列表
        var reRender by remember {
            mutableStateOf(false)
        }
        if (!reRender) {
            // Each checkbox sets the enabled flag on its ServicePriority entry, re-sorts the list
            // by the priority field and saves the entries in that order. sortedBy is stable, so
            // toggling alone changes the order only if priorities were out of order. For example,
            // priorities [2, 1] are saved as [1, 2].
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
            // Writing state during composition schedules one more pass, and that pass draws the
            // re-sorted checkboxes.
            reRender = false
            // One empty row per entry keeps the row count unchanged during the placeholder pass.
            repeat(localizationMatchers.size) {
                SettingItemRow { }
            }
        }
    }
}

// Builds the translator priority settings section: it loads the translators with their
// display names, keeps them in a state holder, re-sorts and saves them when a checkbox
// changes, and lays out one checkbox per translator.
@Composable
private fun TranslatorPrioritySetting() {
    // Built the same way as the matcher list: each service maps to a "localized name | plugin
    // name" label, duplicates are resolved by toMap keeping the last one, and configured
    // translators without a label are skipped.
    var translators by remember {
        val translatorNames = Plugins.listPluginInfo(true)
            .flatMap { plugin ->
                plugin.specification.compatibleTranslators.map {
                    Pair(
                        it.service,
                        "${
                            LanguageBundle.getBy(
                                plugin.specification.id,
                                it.nameBundleId
                            )
                        } | ${plugin.specification.pluginName}"
                    )
                }
            }.toMap()
        mutableStateOf(
            AppInfo.runtimeProps.translators
                .mapNotNull {
                    // The non-local return@mapNotNull null drops the entry when the name lookup
                    // misses, so a Pair is built only when a label exists.
                    Pair(
                        translatorNames[it.service] ?: return@mapNotNull null, it
                    )
                }
        )
    }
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
        var reRender by remember { mutableStateOf(false) }
        if (!reRender) {
            // Each callback is remembered per index and captures the translators delegate, not a
            // list value. A click therefore reads whatever list is current at that moment and acts
            // on the entry now at index i.
            translators.forEachIndexed { i, it ->
                SettingCheckBox(
                    text = it.first,
                    value = it.second.enabled,
                    onValueChange = remember(i) {
                        { checked: Boolean ->
                            reRender = true
                            // The flag is set in place before sorting so that the sort below sees
                            // the new value.
                            translators[i].second.enabled = checked
                            // Unlike the matchers, this list is ordered by the enabled flag alone.
                            // false sorts before true and sortedBy is stable, so enabled
                            // translators move to the front and keep their relative order.
                            // Example: disabling A in [A on, B on, C off] gives [B, A, C].
                            translators = translators
                                .sortedBy { !it.second.enabled }
                            // Saves the full reordered list, so list position in runtimeProps
                            // follows the new order. Translators hidden for lacking a label are
                            // not part of this list.
                            AppInfo.runtimeProps
                                .translators = translators.map { it.second }.toMutableList()
                        }
                    }
                )
            }
        } else {
            reRender = false
            repeat(translators.size) {
                SettingItemRow {}
            }
        }
    }
}

@Composable
private fun CallbackExtensionSetting() {
    // Shows one checkbox per callback extension declared by the plugins returned from
    // listPluginInfo(true). Each box starts checked unless its service is listed in
    // disabledCallbackExtensions.
    SettingHorizontalDivider()
    SettingItemRow {
        Text(LanguageBundle["plugin_setting_callback_extension_extensions"])
    }

    //枚举所有已安装或已加载的插件列表的回调扩展
    Plugins.listPluginInfo(true).forEach { p ->
        for(e in p.specification.actionResultCallbackExtensions) {

            // This remember is keyed only by call position inside the nested loops. The plugin
            // order and extension order must stay the same across compositions for each checkbox
            // to keep its own state.
            var enabled by remember { mutableStateOf(!AppInfo.runtimeProps.disabledCallbackExtensions.contains(e.service)) }

            SettingCheckBox(
                LanguageBundle.getBy(p.specification.id, e.nameBundleId) + " | " + p.specification.pluginName,
                enabled
            ) { ok ->
                //更新checkbox反馈
                enabled = ok

                //注册或冻结callback-extension
                p.callbackExtensionMap[e.service]?.run {
                    // The registry work happens only when the plugin's callbackExtensionMap has an
                    // instance for this service. Without one, only the checkbox state changes and
                    // disabledCallbackExtensions stays as it was.
                    if(enabled) {
                        AppInfo.runtimeProps.disabledCallbackExtensions.remove(e.service)
                        // Enabling removes the service from the disabled set and registers the
                        // instance under the plugin id. Disabling does the reverse with the same
                        // instance.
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
    // The list is rebuilt on each composition from the saved non-blank paths, plus one trailing
    // empty slot, so there is always a blank field for adding another plugin-spec file. Example:
    // saved [a.yml] gives rows for a.yml and for "".
    externalPlugins.add("")
    for(idx in externalPlugins.indices) {
        val path = externalPlugins[idx]
        // The content is a clickable field that opens the chooser for this slot. The trailing
        // lambda is the row's close action.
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
                            // A blank chooser result leaves the slot as it was and saves nothing.
                            if(it.isNotBlank()) {
                                // Writes into the list built during this composition. Filling the
                                // trailing empty slot therefore adds exactly one saved path, and
                                // filling an existing slot replaces that path.
                                externalPlugins[idx] = it
                                // Blank entries, the trailing slot among them, are filtered out
                                // before saving.
                                AppInfo.runtimeProps.externalPluginPaths = externalPlugins.filter { it.isNotBlank() }.toMutableList()
                            }
                        }
                    }
            ) {}
        }) {
            // The close action can run for any row, including the trailing one, whose removed path
            // is blank. The path leaves the saved list before uninstallPlugin is called with it.
            val pluginPath = externalPlugins.removeAt(idx)
            AppInfo.runtimeProps.externalPluginPaths = externalPlugins.filter { it.isNotBlank() }.toMutableList()
            replacement.flowApp.uninstallPlugin(pluginPath, false)
        }
    }
}

// Shows the pin-keyword and main-toolbar section of the general settings.
// It draws two columns inside a row: one lists pin keywords, the other lists main toolbars,
// each with a checkbox that toggles the entry and updates the runtime properties.
@Composable
private fun FuncPageScope.PinKeywordAndMainToolbarSetting() {

    SettingHorizontalDivider()

    // Two side-by-side columns, each with its own reRender flag, so a toggle in one column redraws
    // only that column.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val reRender = remember { mutableStateOf(false) }

            val pinIds = remember4FuncPage(PinIdsProvider)
            SettingItemRow {
                // This heading is fixed text in the code rather than a LanguageBundle lookup, so
                // it does not follow the language setting. The toolbar heading below works the
                // same way.
                Text("钉住关键字 :")
            }
            if (reRender.value) {
                // one pass of placeholder rows after a toggle
                reRender.value = false
                repeat(pinIds.value.size) {
                    SettingItemRow {
                        // Placeholder rows in this section hold a VerticalDivider instead of being
                        // empty.
                        VerticalDivider()
                    }
                }
            } else {
                // Each callback is remembered under the pair (state holder, index) and reads
                // pinIds.value when clicked, so it acts on whichever entry currently sits at that
                // index.
                pinIds.value.forEachIndexed { index, item ->
                    SettingCheckBox(
                        item.name, item.enabled,
                        remember(pinIds, index) {
                            {
                                reRender.value = true
                                pinIds.value[index].enabled = it
                                // A stable sort that puts enabled pins first. Example: turning p1
                                // off in [p1 on, p2 on, p3 off] gives [p2, p1, p3].
                                pinIds.value = pinIds.value.sortedBy { p -> !p.enabled }
                                // Only enabled pins are saved, as their pinId values in the new
                                // order. Disabled pins are not stored in runtimeProps at all.
                                AppInfo.runtimeProps.pinActions =
                                    pinIds.value.filter { p -> p.enabled }
                                        .map { p -> p.pinId }
                                        .toMutableList()
                            }
                        }
                    )
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            val reRender = remember { mutableStateOf(false) }

            val mainToolbars = remember4FuncPage(MainToolbarPairsProvider)
            SettingItemRow {
                Text("主工具栏 :")
            }
            if (reRender.value) {
                // one pass of placeholder rows after a toggle
                reRender.value = false
                repeat(mainToolbars.value.size) {
                    SettingItemRow {
                        VerticalDivider()
                    }
                }
            } else {
                mainToolbars.value.forEachIndexed { index, item ->
                    SettingCheckBox(
                        item.name, item.enabled,
                        remember(mainToolbars, index) {
                            {
                                reRender.value = true
                                mainToolbars.value[index].enabled = it
                                mainToolbars.value = mainToolbars.value.sortedBy { p -> !p.enabled }
                                // Saves the enabled toolbar ids in order, then replaces
                                // AppInfo.mainToolbars with the handlers of the enabled entries.
                                // mapNotNull skips entries with a null handler only in the second
                                // list, so the two lists can differ in length.
                                AppInfo.runtimeProps.enabledMainToolbar =
                                    mainToolbars.value.filter { p -> p.enabled }
                                        .map { p -> p.toolbar }
                                        .toMutableList()
                                AppInfo.mainToolbars.set(mainToolbars.value
                                    .filter { p -> p.enabled }
                                    .mapNotNull { p -> p.handler }
                                    .toMutableList()
                                )
                            }
                        }
                    )
                }
            }
        }

    }
}

@Composable
private fun InputTextSetting() {
    // One shared width value passed to every input row in this section.
    val spaceWidth = 210
    SettingHorizontalDivider()
    // toLongOrNull ignores input that is not a number, so the saved duration keeps its last valid
    // value.
    SettingInputText(
        LanguageBundle.getBy("top.myrest.myflow.builtin", "mouse-long-click-min-duration-label"),
        spaceWidth,
        AppInfo.runtimeProps.mouseLongClickMinDuration.toString(),
        LanguageBundle.getBy("top.myrest.myflow.builtin", "mouse-long-click-min-duration-tip"),
        { value -> value.toLongOrNull()?.let { AppInfo.runtimeProps.mouseLongClickMinDuration = it } }
    )
    // Saved exactly as typed, with no parsing, and an empty string is passed as the tip.
    SettingInputText(
        LanguageBundle.getById(null, "shared.exit+word-sep+shared.focused+word-sep+shared.keyword"),
        spaceWidth,
        AppInfo.runtimeProps.exitActionFocusModeKey,
        "",
        { value -> AppInfo.runtimeProps.exitActionFocusModeKey = value }
    )
    // The label joins "Http" and the localized port word with the current bundle's word separator.
    // The trailing validator accepts only text that parses as an Int, and the save callback also
    // uses toIntOrNull, so a non-integer port is never stored.
    SettingInputText(
        "Http${AppInfo.currLanguageBundle.wordSep}${LanguageBundle.getById(null, "shared.port")}",
        spaceWidth,
        AppInfo.runtimeProps.httpPort.toString(),
        "8177",
        { value -> value.toIntOrNull()?.let { AppInfo.runtimeProps.httpPort = it } }
    ) { v, _ ->
        v.toIntOrNull() != null
    }
    // The proxy text is saved as typed, without parsing.
    SettingInputText(
        "Http${AppInfo.currLanguageBundle.wordSep}${LanguageBundle.getById(null, "shared.proxy")}",
        spaceWidth,
        AppInfo.runtimeProps.proxy,
        "http://127.0.0.1:8090",
        { value -> AppInfo.runtimeProps.proxy = value }
    )
}

@Composable
private fun FuncPageScope.PlaceholderSetting() {
    // The options come from PluginImpl.allComposePlaceholderUpdaters and are cached for the page
    // through remember4FuncPage.
    val placeholders = remember4FuncPage {
        PluginImpl.allComposePlaceholderUpdaters()
    }
    var placeholder by remember {
        // Starts from the current updater's placeholderValue, or from an empty string when no
        // updater is set.
        mutableStateOf(ActionPlaceholderUpdater.currentUpdater?.placeholderValue ?: "")
    }
    SettingCombo(
        AppInfo.currLanguageBundle.shared.placeholder,
        null,
        placeholder,
        placeholders,
        {
            // Both callbacks save the chosen updater and call restoreCounts. Only the second one
            // also changes the shown text, setting it to the entry's previewText.
            AppInfo.runtimeProps.actionPlaceholderUpdater = it.updater
            ActionPlaceholderUpdater.restoreCounts()
        },
        { ph ->
            placeholder = ph.previewText
            AppInfo.runtimeProps.actionPlaceholderUpdater = ph.updater
            ActionPlaceholderUpdater.restoreCounts()
        }
    )
}

@Composable
private fun WindowSetting() {
    var opacity by remember {
        mutableStateOf(AppInfo.runtimeProps.opacity)
    }
    SettingHorizontalDivider()
    // The slider bounds opacity to 0.5..1, and every change is applied to the live action window
    // at once.
    SettingSlider(
        AppInfo.currLanguageBundle.shared.opacity,
        opacity,
        valueRange = 0.5f..1f,
        onValueChange = { value ->
            opacity = value
            AppInfo.runtimeProps.opacity = value
            AppInfo.actionWindow.opacity = value
        }
    )
    // The width is stored as an Int while the slider works in Float.
    var width by remember {
        mutableStateOf(AppInfo.runtimeProps.actionWindowInitWidth)
    }
    // Each drag step saves the width, but the window is resized only in onValueChangeFinished.
    // value.toInt() truncates, so 750.8 becomes 750.
    SettingSlider(
        AppInfo.currLanguageBundle.shared.width,
        width.toFloat(),
        valueRange = 600f..1200f,
        onValueChangeFinished = { AppInfo.actionWindow.width = width },
        onValueChange = { value: Float ->
            width = value.toInt()
            AppInfo.runtimeProps.actionWindowInitWidth = width
        }
    )
}

/** 应用相关的设置项. */
@Composable
private fun AppCheckedSetting() {
    SettingHorizontalDivider()
    // Each checkbox below copies one boolean from runtimeProps into local state. The callback
    // updates that state and then the property, and the state update is what redraws the box.
    val autoUpdate = remember { mutableStateOf(AppInfo.runtimeProps.autoUpdate) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "auto-update-label"),
            autoUpdate.value) {
                autoUpdate.value = it
                AppInfo.runtimeProps.autoUpdate = it
            }

    val showOnStartup = remember { mutableStateOf(AppInfo.runtimeProps.showOnStartup) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "show-on-startup-label"),
            showOnStartup.value) {
                showOnStartup.value = it
                AppInfo.runtimeProps.showOnStartup = it
            }

    val runOnBoot = remember { mutableStateOf(AppInfo.runtimeProps.runOnBoot) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "run-on-boot-label"),
            runOnBoot.value) {
                runOnBoot.value = it
                AppInfo.runtimeProps.runOnBoot = it
                // Turning the option on adds a boot entry on Windows or macOS. On any other
                // platform only the saved flag changes.
                if (it) {
                    when (Platforms.currPlatform) {
                        PlatformType.WINDOWS -> {
                            // On Windows, a runflow.lnk shortcut is created in the user's Startup
                            // folder, pointing at runflow.exe in userDir.
                            val exeFile = FileUtil.file(Platforms.platformInfo.userDir.value, "runflow.exe")
                            val linkDist = FileUtil.file(
                                    Platforms.platformInfo.userHome.value,
                                    "AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\runflow.lnk")
                            CallNativeEvent.createWindowsLink(exeFile, linkDist)
                        }

                        PlatformType.MACOS -> {
                            // register the app bundle as a login item
                            val appPath = Platforms.platformInfo.userDir.value!!.toFile().parentFile.parent
                            val shell = "tell application \"System Events\" to make new login item at end with properties {path:\"${appPath}\", hidden:false}"
                            // The script is passed to osascript as a single argument after -e, so
                            // its embedded quotes need no shell escaping.
                            Runtimes.execute(listOf("osascript", "-e", shell))
                        }

                        else -> {}
                    }
                } else {
                    when (Platforms.currPlatform) {
                        PlatformType.WINDOWS -> {
                            val linkDist = FileUtil.file(
                                    Platforms.platformInfo.userHome.value,
                                    "AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\runflow.lnk")
                            // Turning the option off deletes the same shortcut path that enabling
                            // creates.
                            FileUtil.del(linkDist)
                        }

                        PlatformType.MACOS -> {
                            // remove the login item if it exists
                            val shell = "tell application \"System Events\"\nset loginItem to login item \"RunFlow\"\nif exists loginItem then delete loginItem\nend tell"
                            Runtimes.execute(listOf("osascript", "-e", shell))
                        }

                        else -> {}
                    }
                }
            }
    val pinOnStartupShow = remember { mutableStateOf(AppInfo.runtimeProps.pinActionWindowOnStartupShow) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "pin-on-startup-show-label"),
            pinOnStartupShow.value) {
                pinOnStartupShow.value = it
                AppInfo.runtimeProps.pinActionWindowOnStartupShow = it
            }

    val enableNotificationSound = remember { mutableStateOf(AppInfo.runtimeProps.enableNotificationSound) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "enable-notification-sound"),
            enableNotificationSound.value) {
                enableNotificationSound.value = it
                AppInfo.runtimeProps.enableNotificationSound = it
            }

    val allowSpecifyType = remember { mutableStateOf(AppInfo.runtimeProps.allowActionTextTypeSpecified) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "allow-specify-type-label"),
            allowSpecifyType.value) {
                allowSpecifyType.value = it
                AppInfo.runtimeProps.allowActionTextTypeSpecified = it
            }
    SettingCaptionText(LanguageBundle.getBy("top.myrest.myflow.builtin", "allow-specify-type-tip"))
}

@Composable
private fun LanguageSetting() {
    // 界面语言
    val language = remember {
        mutableStateOf(AppInfo.runtimeProps.language.localeName)
    }
    // The options are the keys of LanguageType.availableLanguages, shown by their localeName.
    SettingCombo(
        title = AppInfo.currLanguageBundle.language,
        content = language.value,
        values = LanguageType.availableLanguages.keys.toList(),
        getName = { it.localeName },
        choose = {
            language.value = it.localeName
            // 真正选中新的语言时：
            // 1. 重新加载语言包。
            // 2. 遍历已加载的插件，将其语言包重新本地化。
            // 3. 发送事件：全局重渲染。
            if (AppInfo.runtimeProps.language != it) {
                // The new language is saved on the calling thread before the reload work is handed
                // to AsyncTasks.
                AppInfo.runtimeProps.language = it
                AsyncTasks.execute {
                    LanguageBundle.load()
                    // Plugins without a classLoader are skipped. Each other plugin's bundle is
                    // rebuilt from its id, path, languageBundleName and classLoader, then passed
                    // to reBundleLanguage.
                    Plugins.listPluginInfo()
                        .forEach { p ->
                            if (p.classLoader == null) return@forEach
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
                    // Emitted inside the task, after every plugin has been re-bundled.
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
    // The shown value starts as the nameBundleId of the style whose service matches
    // actionWindowProvider, or as an empty string when none matches.
    val style = remember {
        mutableStateOf(styles.find { it.service == AppInfo.runtimeProps.actionWindowProvider }?.nameBundleId ?: "")
    }
    SettingCombo(
        title = AppInfo.currLanguageBundle.shared.style,
        content = style.value,
        values = styles,
        getName = { it.nameBundleId },
        choose = {
            if (style.value != it.nameBundleId) {
                // Unlike the language choice, the style choice (like the theme choice) never
                // updates style.value, so the combo's shown value stays at its initial name unless
                // the composable is recreated.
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
    // Resolved the same way as the style name, matching runtimeProps.theme against each service.
    val theme = remember {
        mutableStateOf(themes.find { it.service == AppInfo.runtimeProps.theme }?.nameBundleId ?: "")
    }
    SettingCombo(
        title = AppInfo.currLanguageBundle.shared.theme,
        content = theme.value,
        values = themes,
        getName = { it.nameBundleId },
        choose = {
            if (theme.value != it.nameBundleId) {
                AppInfo.runtimeProps.theme = it.service
                // Unlike the style choice, the theme choice calls configTheme before emitting the
                // global re-render event.
                replacement.flowApp.configTheme()

                // 触发全局重渲染。
                EventBus.emit(ShouldGloballyReRenderEvent())
            }
        }
    )
}

// Small read and write helpers that move values in and out of the compose state cells used
// by the settings screens (matchers, translators, callbacks, pins, toolbars, window,
// app checks, language, style and theme).
private fun setMatchers(
    matchers: MutableState<List<Pair<String, ConfigProps.ServicePriority>>>,
    value: List<Pair<String, ConfigProps.ServicePriority>>
) {
    // Assigning value here is what notifies Compose readers of this state. Mutating entries inside
    // the list does not count as a change to the state.
    matchers.value = value
}

/**
 * Each reRender getter and setter touches only the flag cell passed in, so the sections' flags
 * stay independent.
 */
private fun getLocalizationReRender(reRender: MutableState<Boolean>) = reRender.value
private fun setLocalizationReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

/**
 * Returns the current list itself. Only a new list assigned through setTranslators changes the
 * state value.
 */
private fun getTranslators(translators: MutableState<List<Pair<String, ConfigProps.TranslatorPriority>>>) =
    translators.value

private fun setTranslators(
    translators: MutableState<List<Pair<String, ConfigProps.TranslatorPriority>>>,
    value: List<Pair<String, ConfigProps.TranslatorPriority>>
) {
    translators.value = value
}

// 重新渲染
private fun getTranslatorReRender(reRender: MutableState<Boolean>) = reRender.value
private fun setTranslatorReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

/**
 * Reads or writes only the checkbox state. The registry and disabled-set updates happen in the
 * checkbox callback in CallbackExtensionSetting.
 */
private fun getCallbackEnabled(enabled: MutableState<Boolean>) = enabled.value
private fun setCallbackEnabled(enabled: MutableState<Boolean>, value: Boolean) {
    enabled.value = value
}

// 重新渲染
private fun getPinKeywordReRender(reRender: MutableState<Boolean>) = reRender.value
private fun setPinKeywordReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

private fun getPinIds(pinIds: MutableState<List<PinPair>>) = pinIds.value
private fun setPinIds(pinIds: MutableState<List<PinPair>>, value: List<PinPair>) {
    pinIds.value = value
}

// 重新渲染
private fun getPinToolbarReRender(reRender: MutableState<Boolean>) = reRender.value
private fun setPinToolbarReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

private fun getMainToolbars(mainToolbars: MutableState<List<ToolbarPair>>) = mainToolbars.value
private fun setMainToolbars(mainToolbars: MutableState<List<ToolbarPair>>, value: List<ToolbarPair>) {
    mainToolbars.value = value
}

private fun getPlaceholder(placeholder: MutableState<String>) = placeholder.value
private fun setPlaceholder(placeholder: MutableState<String>, value: String) {
    placeholder.value = value
}

/**
 * No clamping is done here. The 0.5..1 range is enforced only by the slider's valueRange.
 */
private fun getOpacity(opacity: MutableState<Float>) = opacity.value
private fun setOpacity(opacity: MutableState<Float>, value: Float) {
    opacity.value = value
}

/**
 * Takes the width as an Int. The Float-to-Int truncation happens in the slider callback.
 */
private fun getWidth(width: MutableState<Int>) = width.value
private fun setWidth(width: MutableState<Int>, value: Int) {
    width.value = value
}

private fun getAutoUpdate(autoUpdate: MutableState<Boolean>) = autoUpdate.value
private fun setAutoUpdate(autoUpdate: MutableState<Boolean>, value: Boolean) {
    autoUpdate.value = value
}

private fun getShowOnStartup(showOnStartup: MutableState<Boolean>) = showOnStartup.value
private fun setShowOnStartup(showOnStartup: MutableState<Boolean>, value: Boolean) {
    showOnStartup.value = value
}


/**
 * Changes only the state cell. The platform boot-entry work runs in the checkbox callback in
 * AppCheckedSetting.
 */
private fun getRunOnBoot(runOnBoot: MutableState<Boolean>) = runOnBoot.value
private fun setRunOnBoot(runOnBoot: MutableState<Boolean>, value: Boolean) {
    runOnBoot.value = value
}

private fun getPinOnStartupShow(pinOnStartupShow: MutableState<Boolean>) = pinOnStartupShow.value
private fun setPinOnStartupShow(pinOnStartupShow: MutableState<Boolean>, value: Boolean) {
    pinOnStartupShow.value = value
}

private fun getEnableNotificationSound(enableNotificationSound: MutableState<Boolean>) =
    enableNotificationSound.value

private fun setEnableNotificationSound(
    enableNotificationSound: MutableState<Boolean>,
    value: Boolean
) {
    enableNotificationSound.value = value
}

private fun getAllowSpecifyType(allowSpecifyType: MutableState<Boolean>) =
    allowSpecifyType.value

private fun setAllowSpecifyType(
    allowSpecifyType: MutableState<Boolean>,
    value: Boolean
) {
    allowSpecifyType.value = value
}

/**
 * Holds the localeName string, not the LanguageType value kept in runtimeProps.language.
 */
private fun getLanguage(language: MutableState<String>) = language.value
private fun setLanguage(language: MutableState<String>, value: String) {
    language.value = value
}

/**
 * Style and theme have getters only, since their sections never write to their name state.
 */
private fun getStyle(style: MutableState<String>) = style.value

private fun getTheme(theme: MutableState<String>) = theme.value
