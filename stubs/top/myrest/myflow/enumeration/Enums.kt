// Stand-in for the plugin API's enumerations (the maker's API can't be had): only the values that baseimpl uses.
package top.myrest.myflow.enumeration

enum class ActionArgMode { NOTHING }

/** `specified` is the suffix that names the type in action text, when typed arguments are allowed. */
enum class ActionArgType(val specified: String) { FILE(":file"), URL(":url"), IMAGE(":image"), STRING(":string") }

enum class ActionMethod { GOTO_FUNC_PAGE }

enum class HotEventType { HOT_KEY }

enum class PlatformType { WINDOWS, MACOS, LINUX }

enum class LanguageType(val localeName: String) {
    ENGLISH("English"), CHINESE("中文");

    companion object {
        /** Each language with the suffix of its bundle files. */
        val availableLanguages = mapOf(ENGLISH to "en", CHINESE to "zh")
    }
}
