package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.MutableState
import top.myrest.myflow.config.ConfigProps

// Small read and write helpers that move values in and out of the compose state cells used
// by the settings screens (matchers, translators, callbacks, pins, toolbars, window,
// app checks, language, style and theme).
private fun setMatchers(
    matchers: MutableState<List<Pair<String, ConfigProps.ServicePriority>>>,
    value: List<Pair<String, ConfigProps.ServicePriority>>
) {
    // Readers of this cell recompose only when a new list is assigned. With the default structural
    // policy, a list equal in content to the current one changes nothing.
    matchers.value = value
}

/**
 * Only a change of value reaches readers: with the default structural policy, writing the value a
 * cell already holds triggers no recomposition, so flip the flag rather than setting it to the
 * same value.
 */
private fun getLocalizationReRender(reRender: MutableState<Boolean>) = reRender.value
private fun setLocalizationReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

private fun getTranslators(translators: MutableState<List<Pair<String, ConfigProps.TranslatorPriority>>>) =
    translators.value

private fun setTranslators(
    translators: MutableState<List<Pair<String, ConfigProps.TranslatorPriority>>>,
    value: List<Pair<String, ConfigProps.TranslatorPriority>>
) {
    // Needs a fresh list, since List is read-only and an equal list does not notify readers under
    // the default policy. Order in the list is kept as given.
    translators.value = value
}

// 重新渲染
private fun getTranslatorReRender(reRender: MutableState<Boolean>) = reRender.value
/**
 * Works like the localization flag: writing the current value again triggers nothing, so callers
 * must toggle it.
 */
private fun setTranslatorReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

private fun getCallbackEnabled(enabled: MutableState<Boolean>) = enabled.value
private fun setCallbackEnabled(enabled: MutableState<Boolean>, value: Boolean) {
    enabled.value = value
}

// 重新渲染
private fun getPinKeywordReRender(reRender: MutableState<Boolean>) = reRender.value
/**
 * A toggle only matters if the new value differs from the stored one.
 */
private fun setPinKeywordReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

private fun getPinIds(pinIds: MutableState<List<PinPair>>) = pinIds.value
/**
 * Replaces the whole pin list in one write, so readers see either the old or the new list, never a
 * partial one.
 */
private fun setPinIds(pinIds: MutableState<List<PinPair>>, value: List<PinPair>) {
    pinIds.value = value
}

// 重新渲染
private fun getPinToolbarReRender(reRender: MutableState<Boolean>) = reRender.value
/**
 * The same toggle rule applies: an unchanged value causes no re-render.
 */
private fun setPinToolbarReRender(reRender: MutableState<Boolean>, value: Boolean) {
    reRender.value = value
}

private fun getMainToolbars(mainToolbars: MutableState<List<ToolbarPair>>) = mainToolbars.value
/**
 * As with the pins, the toolbar list is swapped whole, which notifies readers once.
 */
private fun setMainToolbars(mainToolbars: MutableState<List<ToolbarPair>>, value: List<ToolbarPair>) {
    mainToolbars.value = value
}

private fun getPlaceholder(placeholder: MutableState<String>) = placeholder.value
private fun setPlaceholder(placeholder: MutableState<String>, value: String) {
    placeholder.value = value
}

private fun getOpacity(opacity: MutableState<Float>) = opacity.value
private fun setOpacity(opacity: MutableState<Float>, value: Float) {
    opacity.value = value
}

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

private fun getLanguage(language: MutableState<String>) = language.value
private fun setLanguage(language: MutableState<String>, value: String) {
    language.value = value
}

private fun getStyle(style: MutableState<String>) = style.value

private fun getTheme(theme: MutableState<String>) = theme.value
