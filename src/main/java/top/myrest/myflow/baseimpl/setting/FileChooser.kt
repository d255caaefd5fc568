package top.myrest.myflow.baseimpl.setting

import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/**
 * A file dialog; the callback gets the chosen path, or an empty one when cancelled.
 */
object FileChooser {
    /**
     * The only mode that shows files; with any other mode the filter hides every name.
     */
    const val FILE = 0

    fun select(title: String, extensions: List<String>, mode: Int, callback: (String) -> Unit) {
        val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
        // A name must end in "." plus one of the extensions: ["png"] keeps "a.png" but not "apng".
        dialog.setFilenameFilter { _, name -> mode == FILE && extensions.any { name.endsWith(".$it") } }
        // A LOAD dialog is modal, so this blocks until it closes.
        dialog.isVisible = true
        // Cancel leaves file null, which gives "".
        callback(dialog.file?.let { File(dialog.directory, it).absolutePath } ?: "")
    }
}
