/*
 * Supplies the built-in settings entry in search results: with no argument it offers one generic
 * "open settings" result, otherwise one result per setting key whose key or name matches the typed
 * text. Every result and the hot-event trigger lead to the same func page built by getFuncContent,
 * and only the argument passed in, empty or a setting key, tells pages apart.
 */
package top.myrest.myflow.baseimpl.setting

import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.action.ActionParam
import top.myrest.myflow.action.ActionRequireArgHandler
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.action.getHighlight
import top.myrest.myflow.action.getPlain
import top.myrest.myflow.action.getSeparateByBundledLanguage
import top.myrest.myflow.action.singleCallback
import top.myrest.myflow.baseimpl.replacement
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.language.LocalizedMatching
import top.myrest.myflow.util.SearchingSyntax
import top.myrest.myflow.util.onlyLetterOrDigit
import top.myrest.myflow.util.singleList

class AppSettingsActionHandler : ActionRequireArgHandler() {
    /**
     * Rebuilt on every read, always with an empty argument, so the listed page opens the settings
     * page as a whole.
     */
    override val funcPageResults: List<ActionKeywordFuncPageContentResult>
        get() = listOf(getFuncContent(""))

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> =
        ActionArgMode.NOTHING to singleList(ActionArgType.STRING)

    override val isSupportHotEventTrigger: Boolean
        get() = true

    /**
     * Does nothing when no action window provider is set; otherwise pins or reopens the settings
     * page with an empty argument.
     */
    override fun triggerOnHotEvent(hotEventType: HotEventType) {
        Composes.actionWindowProvider
            ?.pinOrOpenExist("top.myrest.myflow.builtin", getFuncContent(""))
    }

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        // No typed argument yields the single generic entry instead of listing every setting.
        if (param.args.isEmpty()) return listOf(getFuncResult())
        val arg = param.resolvedArgumentsWithoutWhitespace

        // A setting matches when the typed text, case-insensitively, is contained in its key or
        // name after onlyLetterOrDigit, or when localized matching accepts the name.
        return replacement.settingKeys.settingKeys.filter {
            it.key.onlyLetterOrDigit().contains(arg, true)
                    || it.name.onlyLetterOrDigit().contains(arg, true)
                    || LocalizedMatching.isMatch(arg, it.name).matched
        }.map {
            var title = AppInfo.currLanguageBundle.shared.open +
                    AppInfo.currLanguageBundle.wordSep + it.name
            // Skips the suffix when the name already ends with the settings word, so the title
            // does not repeat it.
            if (!title.endsWith(AppInfo.currLanguageBundle.shared.settings)) {
                title += AppInfo.currLanguageBundle.wordSep +
                        AppInfo.currLanguageBundle.shared.settings
            }
            // The id carries the setting key, and the page content gets that key as its argument
            // so it opens on that setting.
            ActionResult(
                "settings:" + it.key,
                "top.myrest.myflow.builtin",
                100,
                Composes.resolveLogo(it.key, null, it.logo).first,
                SearchingSyntax.highlightTitle(
                    arg, title
                ).titles,
                result = getFuncContent(it.key),
                callbacks = singleCallback(method = ActionMethod.GOTO_FUNC_PAGE)
            )
        }
    }
}

internal fun getFuncResult(): ActionResult {
    val titles = listOf(
        getPlain(AppInfo.currLanguageBundle.shared.open),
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
 * The argument is passed into the page content, so an empty string and a setting key build
 * otherwise identical pages.
 */
internal fun getFuncContent(arg: String): ActionKeywordFuncPageContentResult {
    val titleBundle = "shared.settings"
    val titleText = "Settings"

    return ActionKeywordFuncPageContentResult(
        null,
        "logos/settings.png",
        500,
        titleBundle,
        titleText,
        false,
        arg,
        null,
        AppSettingFuncPageToolbar(),
        tintIcon = true,
        content,
    )
}
