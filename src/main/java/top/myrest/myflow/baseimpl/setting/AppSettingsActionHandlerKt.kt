package top.myrest.myflow.baseimpl.setting

import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.action.getHighlight
import top.myrest.myflow.action.getPlain
import top.myrest.myflow.action.getSeparateByBundledLanguage
import top.myrest.myflow.action.singleCallback
import top.myrest.myflow.enumeration.ActionMethod

/**
 * Builds the generic entry that opens the settings page with no key preselected.
 */
internal fun getFuncResult(): ActionResult {
    val funcString = AppInfo.currLanguageBundle.shared.open
    // Only the settings word is highlighted; the open verb stays plain, joined by the bundle's
    // language-specific separator.
    val titles = listOf(
        getPlain(funcString),
        getSeparateByBundledLanguage(),
        getHighlight(AppInfo.currLanguageBundle.shared.settings)
    )

    return ActionResult(
        "settings",
        "top.myrest.myflow.builtin",
        100,
        "logos/settings.png",
        titles,
        result = getFuncContent(""),
        callbacks = singleCallback(method = ActionMethod.GOTO_FUNC_PAGE)
    )
}

/**
 * An empty arg opens the page without a target entry; a setting key opens it at that entry.
 */
internal fun getFuncContent(arg: String): ActionKeywordFuncPageContentResult {
    val arg1 = arg
    val toolbar1 = AppSettingFuncPageToolbar()
    val tintIcon1 = true

    // Bundle id for the localized title; the literal text is the fallback when the bundle lacks
    // it.
    val titleBundle = "shared.settings"
    val titleText = "Settings"

    val pageContent = content

    return ActionKeywordFuncPageContentResult(
        null,
        "logos/settings.png",
        500,
        titleBundle,
        titleText,
        false,
        arg1,
        null,
        toolbar1,
        tintIcon1,
        pageContent,
    )
}
