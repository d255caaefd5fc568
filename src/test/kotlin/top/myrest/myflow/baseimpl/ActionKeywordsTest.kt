/*
 * Checks how action text is split into typed arguments: escaping, whitespace separators,
 * recognition of files and URLs, and the type suffix that a runtime setting turns on.
 */
package top.myrest.myflow.baseimpl

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionParam.Arg
import top.myrest.myflow.baseimpl.util.ActionKeywords
import top.myrest.myflow.enumeration.ActionArgType

class ActionKeywordsTest {
    private fun parse(text: String) = ActionKeywords.parseToArgs(text, emptyList())

    @Test
    fun `whitespace splits, backslashes escape`() {
        // Each argument records the separator that followed it: a tab after "a b", and a space
        // when the input ends.
        assertEquals(listOf(Arg("a b", ActionArgType.STRING, '\t'), Arg("c", ActionArgType.STRING, ' ')), parse("a\\ b\tc"))
        // A backslash that escapes nothing is kept as written.
        assertEquals(listOf(Arg("\\d\\", ActionArgType.STRING, ' ')), parse("\\d\\"))
        assertEquals(emptyList(), parse("  "))
    }

    @Test
    fun `files, urls and strings`() {
        // The file name contains a space, yet the whole path is expected back as one FILE
        // argument.
        val file = File.createTempFile("with space", ".txt")
        assertEquals(listOf(Arg(file, ActionArgType.FILE, ' ')), parse(file.path))
        // URL.equals would look the host up: compare the text instead.
        assertEquals("URL http://example.org/a", parse("http://example.org/a").single().let { "${it.type} ${it.value}" })
        assertEquals(ActionArgType.STRING, parse("plain").single().type)
    }

    @Test
    fun `type suffix only when allowed`() {
        assertEquals(listOf(Arg("x:file", ActionArgType.STRING, ' ')), parse("x:file"))
        // The setting is global, so finally resets it to keep other tests unaffected.
        AppInfo.runtimeProps.allowActionTextTypeSpecified = true
        try {
            assertEquals(listOf(Arg(File("x"), ActionArgType.FILE, ' ')), parse("x:file"))
            assertEquals(listOf(Arg("y:string", ActionArgType.STRING, ' ')), parse("y:string"))
            // A typed suffix whose target does not exist falls back to the plain string.
            assertEquals(listOf(Arg("missing.png:image", ActionArgType.STRING, ' ')), parse("missing.png:image"))
        } finally {
            AppInfo.runtimeProps.allowActionTextTypeSpecified = false
        }
    }
}
