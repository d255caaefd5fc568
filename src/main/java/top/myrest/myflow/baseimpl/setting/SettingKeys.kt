package top.myrest.myflow.baseimpl.setting

import top.myrest.myflow.language.LanguageBundle

data class SettingKey(val key: String, val name: String, val logo: String)

/**
 * The entries of the settings page, named in the current language.
 */
class SettingKeys {
    /**
     * A getter, so names are looked up again on each read and follow a language switch.
     */
    val settingKeys: List<SettingKey>
        get() = listOf(SettingKey("general", LanguageBundle.getBy("top.myrest.myflow.builtin", "general-settings"), "logos/settings.png"))
}
