/*
 * Turns a chosen result into window actions by checking each of its callbacks against the result's
 * payload.
 */
package top.myrest.myflow.baseimpl.action

import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionMethod

/**
 * Runs the callbacks of a chosen result.
 */
class ActionResultExecutor {
    fun execute(result: ActionResult) {
        for (callback in result.callbacks) {
            val page = result.result
            // Other callback methods, or a payload that is not a function page, are skipped
            // without effect.
            if (callback.method == ActionMethod.GOTO_FUNC_PAGE && page is ActionKeywordFuncPageContentResult) {
                Composes.actionWindowProvider?.pinOrOpenExist(result.pluginId, page)
            }
        }
    }
}
