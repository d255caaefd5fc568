package top.myrest.myflow.baseimpl

import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.baseimpl.action.ActionHandlerDispatcher
import top.myrest.myflow.baseimpl.action.ActionResultExecutor
import top.myrest.myflow.baseimpl.event.AppEventConfigure
import top.myrest.myflow.baseimpl.event.NativeConfigure
import top.myrest.myflow.baseimpl.setting.SettingKeys
import top.myrest.myflow.component.Apis

/**
 * The app's parts, set once at start.
 */
lateinit var replacement: Replacement

/**
 * Holds one of each part. ApisImpl reaches them through the top-level replacement, which must be
 * set before the first query or execute.
 */
class Replacement(
    val actionHandlerDispatcher: ActionHandlerDispatcher,
    val actionResultExecutor: ActionResultExecutor,
    val appEventConfigure: AppEventConfigure,
    val nativeConfigure: NativeConfigure,
    val settingKeys: SettingKeys,
    val flowApp: FlowApp,
    val api: Apis,
)

/**
 * Hands the action window's typed text to the dispatcher and its chosen result to the executor.
 */
class ApisImpl : Apis {
    /**
     * Text that is empty or only spaces gives no results.
     */
    override fun query(text: String) = replacement.actionHandlerDispatcher.dispatch(text)

    override fun execute(result: ActionResult) = replacement.actionResultExecutor.execute(result)
}
