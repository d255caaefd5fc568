/*
 * Supplies a factory whose every call creates a new, separate Compose mutable state that starts as
 * an empty string.
 */
package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 关键字状态构造函数。
 */
internal object KeywordStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
