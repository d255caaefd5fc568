/*
 * Provides the built-in light colour set and a reader that builds colours from a JSON file. The
 * reader fills any colour the file leaves out from that light set.
 */
package top.myrest.myflow.baseimpl.theme

import androidx.compose.material.Colors
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import java.io.File
import top.myrest.myflow.component.ThemeProvider
import top.myrest.myflow.util.Jackson

class LightTheme : ThemeProvider {
    /**
     * A fixed palette; colours not named here keep the lightColors defaults.
     */
    override fun provideTheme(): Colors = lightColors(
        primary = Color(0xFF3F6FD8),
        primaryVariant = Color(0xFFDDE3EE),
        secondary = Color(0xFF2E9E83),
        secondaryVariant = Color(0xFFC9DAF8),
        background = Color(0xFFF7F8FA),
        surface = Color(0xFFFFFFFF),
        onSurface = Color(0xFF1F2329),
    )
}

/**
 * Reads a theme from a JSON object of colour names and `#RRGGBB` values (`primary`, `primaryVariant`, `secondary`,
 * `secondaryVariant`, `background`, `surface`, `onSurface`); a colour it leaves out is the light theme's.
 */
fun readThemeByJsonFile(file: File): Colors {
    // JSON objects are read with the YAML mapper, since JSON object syntax is valid YAML. Values
    // that are not strings fall back to the default.
    val values = Jackson.yamlMapper.readValue(file, Map::class.java)
    val light = LightTheme().provideTheme()
    // Full opacity is ORed in, so "#123456" gives 0xFF123456; text that is not hex throws
    // NumberFormatException.
    fun color(name: String, default: Color) =
        (values[name] as? String)?.let { Color(0xFF000000 or it.removePrefix("#").toLong(16)) } ?: default
    return lightColors(
        primary = color("primary", light.primary),
        primaryVariant = color("primaryVariant", light.primaryVariant),
        secondary = color("secondary", light.secondary),
        secondaryVariant = color("secondaryVariant", light.secondaryVariant),
        background = color("background", light.background),
        surface = color("surface", light.surface),
        onSurface = color("onSurface", light.onSurface),
    )
}
