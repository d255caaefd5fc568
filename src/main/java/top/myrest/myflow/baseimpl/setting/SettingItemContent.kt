/*
 * Draws one row of a settings list: a full-width, 34dp-high clickable row with a hover highlight
 * and a label, followed by a divider. The shared currItem state decides which row is highlighted.
 * Clicks go to SettingItemClickAction, which receives this row's key and the same state.
 */
package top.myrest.myflow.baseimpl.setting

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.onClick
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.myrest.myflow.component.MyHoverable

/**
 * 设置项内容。
 */
@OptIn(ExperimentalFoundationApi::class)
internal class SettingItemContent(private val currItem: MutableState<SettingKey>) {
    @Composable
    operator fun invoke(scope: BoxScope, index: Int, v: SettingKey) {
        // The click handler is rebuilt on each composition from this row's key and the shared
        // currItem.
        val normalModifier = Modifier.fillMaxWidth().height(34.dp).onClick(onClick = SettingItemClickAction(v, currItem))
        // The current row keeps the hover color as its fixed background, so hovering over it does
        // not change how it looks.
        val modifier =
            if (v == currentSettingKey(currItem)) normalModifier.background(MaterialTheme.colors.secondaryVariant)
            else normalModifier
        MyHoverable(
            bgHoverColor = MaterialTheme.colors.secondaryVariant,
            contentAlignment = Alignment.CenterStart,
            modifier = modifier,
            item = SettingItemLabel(v)
        )
        // The divider is drawn after every row, including the last one.
        Divider(color = MaterialTheme.colors.primaryVariant)
    }
}
