/*
 * Draws the settings page as two columns: a 180 dp list of entries on the left and the scrolling
 * page of the selected entry on the right. The selected entry is a MutableState remembered per
 * argument, so a new argument resets it, and an unknown one falls back to the first entry. That
 * state is handed to SettingItemContent for the list. SettingItemClickAction writes it, and
 * currentSettingKey reads it here to pick the right-hand page.
 */
package top.myrest.myflow.baseimpl.setting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.myrest.myflow.baseimpl.replacement
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.FuncPageToolbar

/**
 * The settings page: the entries on the left, the page of the selected one on the right; [arg] names the entry
 * to open at.
 */
internal val content: @Composable FuncPageScope.(String) -> Unit = { arg ->
    val keys = replacement.settingKeys.settingKeys
    val currItem = remember(arg) { mutableStateOf(keys.firstOrNull { it.key == arg } ?: keys.first()) }
    val itemContent = remember(currItem) { SettingItemContent(currItem) }
    Row {
        Box(Modifier.width(180.dp).fillMaxHeight()) {
            Column { keys.forEachIndexed { index, v -> itemContent(this@Box, index, v) } }
        }
        Column(Modifier.padding(start = 8.dp).verticalScroll(rememberScrollState())) {
            // Only the general entry has a page; any other key leaves the right column empty.
            when (currentSettingKey(currItem).key) {
                "general" -> GeneralSettings()
            }
        }
    }
}

/**
 * Replacing the shared state's value on click makes the page recompose with the new entry.
 */
internal class SettingItemClickAction(private val v: SettingKey, private val currItem: MutableState<SettingKey>) : () -> Unit {
    override fun invoke() {
        currItem.value = v
    }
}

internal fun currentSettingKey(currItem: MutableState<SettingKey>): SettingKey = currItem.value

/**
 * The entry's name, indented 8 dp inside its box.
 */
internal fun SettingItemLabel(v: SettingKey): @Composable BoxScope.() -> Unit = {
    Text(v.name, Modifier.padding(start = 8.dp))
}

class AppSettingFuncPageToolbar : FuncPageToolbar
