// Stand-in for the plugin API's language bundles (the maker's API can't be had): the app's shared bundle
// (stubs/resources/language) and lookups in the bundles that plugins register.
package top.myrest.myflow.language

import java.text.Normalizer
import java.util.Properties
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.plugin.Plugins

object LanguageBundle {
    /** Loads the app's bundle for the language of the runtime settings. */
    fun load() {
        val code = LanguageType.availableLanguages[AppInfo.runtimeProps.language]
        val props = Properties()
        LanguageBundle::class.java.getResourceAsStream("/language/app_$code.properties")?.reader()?.use { props.load(it) }
        AppInfo.currLanguageBundle = CurrentLanguageBundle(props.stringPropertyNames().associateWith { props.getProperty(it) })
    }

    operator fun get(key: String): String = AppInfo.currLanguageBundle.values[key] ?: key

    /** A plugin's text, else the app's, else the id itself. */
    fun getBy(bundleId: String, value: String): String = Plugins.languageBundle(bundleId)[value] ?: get(value)

    /** Ids joined by `+`; `word-sep` stands for the language's word separator. */
    fun getById(bundleId: String?, ids: String): String = ids.split('+').joinToString("") {
        if (it == "word-sep") AppInfo.currLanguageBundle.wordSep else if (bundleId == null) get(it) else getBy(bundleId, it)
    }
}

class CurrentLanguageBundle(val values: Map<String, String>) {
    val language = values["language"] ?: "Language"
    val wordSep = values["word-sep"] ?: " "
    val shared = Shared()

    inner class Shared {
        private fun text(id: String) = values[id] ?: id
        val open = text("shared.open")
        val settings = text("shared.settings")
        val placeholder = text("shared.placeholder")
        val opacity = text("shared.opacity")
        val width = text("shared.width")
        val style = text("shared.style")
        val theme = text("shared.theme")
    }
}

object LocalizedMatching {
    class Result(val matched: Boolean)

    /** Matches ignoring case, accents and full-width forms. */
    fun isMatch(text: String, target: String): Result = Result(text.isNotBlank() && plain(target).contains(plain(text)))

    private fun plain(s: String) = Normalizer.normalize(s, Normalizer.Form.NFKD).filter { Character.getType(it) != Character.NON_SPACING_MARK.toInt() }.lowercase()
}
