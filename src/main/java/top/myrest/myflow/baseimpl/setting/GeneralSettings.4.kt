package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionPlaceholderUpdater
import top.myrest.myflow.component.SettingCombo
import top.myrest.myflow.component.SettingHorizontalDivider
import top.myrest.myflow.component.SettingInputText
import top.myrest.myflow.component.SettingSlider
import top.myrest.myflow.component.Composes.remember4FuncPage
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.PluginSpecification

@Composable
private fun InputTextSetting() {
    val spaceWidth = 210
    SettingHorizontalDivider()
    // Input that does not parse as a Long is ignored, so the stored duration keeps its previous
    // value.
    SettingInputText(
        LanguageBundle.getBy("top.myrest.myflow.builtin", "mouse-long-click-min-duration-label"),
        spaceWidth,
        AppInfo.runtimeProps.mouseLongClickMinDuration.toString(),
        LanguageBundle.getBy("top.myrest.myflow.builtin", "mouse-long-click-min-duration-tip"),
        { value -> value.toLongOrNull()?.let { AppInfo.runtimeProps.mouseLongClickMinDuration = it } }
    )
    SettingInputText(
        LanguageBundle.getById(null, "shared.exit+word-sep+shared.focused+word-sep+shared.keyword"),
        spaceWidth,
        AppInfo.runtimeProps.exitActionFocusModeKey,
        "",
        { value -> AppInfo.runtimeProps.exitActionFocusModeKey = value }
    )
    // A port is accepted only when the text parses as an Int; otherwise the validator rejects it
    // and the stored port stays unchanged.
    SettingInputText(
        "Http${AppInfo.currLanguageBundle.wordSep}${LanguageBundle.getById(null, "shared.port")}",
        spaceWidth,
        AppInfo.runtimeProps.httpPort.toString(),
        "8177",
        { value -> value.toIntOrNull()?.let { AppInfo.runtimeProps.httpPort = it } }
    ) { v, _ ->
        v.toIntOrNull() != null
    }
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
    val placeholders = remember4FuncPage {
        PluginImpl.allComposePlaceholderUpdaters()
    }
    // The shown value starts from the current updater's placeholder, or empty when none is set,
    // and afterwards follows the combo selection.
    var placeholder by remember {
        val cu = ActionPlaceholderUpdater.currentUpdater
        mutableStateOf(cu?.placeholderValue ?: "")
    }
    SettingCombo(
        AppInfo.currLanguageBundle.shared.placeholder,
        null,
        placeholder,
        placeholders,
        { it: PluginSpecification.PlaceholderUpdater ->
            AppInfo.runtimeProps.actionPlaceholderUpdater = it.updater
            // The count reset runs alongside the updater switch, so that counts kept for the
            // previous updater do not carry over.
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
    // Opacity is kept between 0.5 and 1, and each change is stored and applied to the live action
    // window at once.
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
    var width by remember {
        mutableStateOf(AppInfo.runtimeProps.actionWindowInitWidth)
    }
    // The slider works in floats; width is truncated to Int on each change and the window is
    // resized only once dragging finishes, while the stored initial width follows every step.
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
