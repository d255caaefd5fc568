/*
 * Turns action text into a list of typed arguments, with the toolbar arguments always appended
 * last. If the whole text names an existing file it becomes one FILE argument. Otherwise
 * parseToArgs splits it on unescaped whitespace and hands each token, with the whitespace that
 * ended it, to toArg. toArg picks a type for the token, by suffix when the runtime property allows
 * it, else by trying file, then URL, then string.
 */
package top.myrest.myflow.baseimpl.util

import cn.hutool.core.img.ImgUtil
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionParam.Arg
import top.myrest.myflow.enumeration.ActionArgType
import java.io.File
import java.net.URL

object ActionKeywords {

    //将Action文本按空白拆分(支持反斜杠转义)并转换成参数, 末尾追加工具栏参数
    fun parseToArgs(action: String, toolbarArgs: List<Arg>): List<Arg> {
        // Returns the toolbar list itself rather than a new list.
        if (action.isBlank() || action == "*") return toolbarArgs
        val args = mutableListOf<Arg>()
        // The whole text is checked before splitting, so a path containing spaces stays one
        // argument.
        val file = File(action)
        if (file.exists()) {
            args.add(Arg(file, ActionArgType.FILE, ' '))
            args.addAll(toolbarArgs)
            return args
        }
        val sb = StringBuilder()
        var escaped = false
        action.forEach {
            if (escaped) {
                // Only whitespace and backslash lose their backslash: "\ " puts a literal space in
                // the token and "\\" gives one backslash, while "a\b" keeps "a\b".
                if (!it.isWhitespace() && it != '\\') {
                    sb.append('\\')
                }
                sb.append(it)
                escaped = false
            } else {
                if (it.isWhitespace()) {
                    if (sb.isNotEmpty()) {
                        // The separator stored is the whitespace character that ended the token;
                        // runs of whitespace yield no empty tokens.
                        args.add(toArg(sb, it))
                        sb.clear()
                    }
                } else {
                    if (it != '\\') {
                        sb.append(it)
                    } else {
                        escaped = true
                    }
                }
            }
        }
        // A lone trailing backslash is kept as text.
        if (escaped) {
            sb.append("\\")
        }
        if (sb.isNotEmpty()) {
            // The final token has no terminating whitespace, so ' ' is used as its separator.
            args.add(toArg(sb, ' '))
        }
        args.addAll(toolbarArgs)
        return args
    }

    //允许时按后缀指定类型, 否则依次尝试文件、URL, 最后作为字符串
    private fun toArg(sb: StringBuilder, sep: Char): Arg {
        val arg = sb.toString()
        if (AppInfo.runtimeProps.allowActionTextTypeSpecified) {
            // The first type whose suffix matches wins; STRING, and a URL or image that fails to read,
            // keep the suffix in the string.
            ActionArgType.entries.forEach { type ->
                if (arg.endsWith(type.specified)) {
                    val trimEnd = arg.substring(0, arg.length - type.specified.length)
                    val typedArg = when (type) {
                        ActionArgType.FILE -> {
                            Arg(File(trimEnd), type, sep)
                        }

                        ActionArgType.URL -> {
                            try {
                                Arg(URL(trimEnd), type, sep)
                            } catch (e: Exception) {
                                Arg(arg, ActionArgType.STRING, sep)
                            }
                        }

                        ActionArgType.IMAGE -> {
                            try {
                                Arg(ImgUtil.read(trimEnd), type, sep)
                            } catch (e: Exception) {
                                Arg(arg, ActionArgType.STRING, sep)
                            }
                        }

                        ActionArgType.STRING -> {
                            Arg(arg, type, sep)
                        }
                    }
                    return typedArg
                }
            }
        }
        // Single-character tokens skip the file check and go straight to URL or string.
        if (arg.length > 1) {
            val file = File(arg)
            if (file.exists()) {
                return Arg(file, ActionArgType.FILE, sep)
            }
        }
        return try {
            Arg(URL(arg), ActionArgType.URL, sep)
        } catch (e: Exception) {
            Arg(arg, ActionArgType.STRING, sep)
        }
    }
}
