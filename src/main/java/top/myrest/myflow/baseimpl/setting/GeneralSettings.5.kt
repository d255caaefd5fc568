package top.myrest.myflow.baseimpl.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cn.hutool.core.io.FileUtil
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.SettingCaptionText
import top.myrest.myflow.component.SettingCheckBox
import top.myrest.myflow.component.SettingHorizontalDivider
import top.myrest.myflow.enumeration.PlatformType
import top.myrest.myflow.event.CallNativeEvent
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.util.Platforms
import top.myrest.myflow.util.Runtimes
import top.myrest.myflow.util.toFile

/** 应用相关的设置项. */
@Composable
private fun AppCheckedSetting() {
    SettingHorizontalDivider()
    // Each checkbox keeps a remembered copy of its property so the UI recomposes. The handler
    // writes both the copy and AppInfo.runtimeProps, and the two drift apart if only one is
    // updated.
    val autoUpdateDelegate = remember { mutableStateOf(AppInfo.runtimeProps.autoUpdate) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "auto-update-label"),
            autoUpdateDelegate.value) {
                autoUpdateDelegate.value = it
                AppInfo.runtimeProps.autoUpdate = it
            }

    val showOnStartupDelegate = remember { mutableStateOf(AppInfo.runtimeProps.showOnStartup) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "show-on-startup-label"),
            showOnStartupDelegate.value) {
                showOnStartupDelegate.value = it
                AppInfo.runtimeProps.showOnStartup = it
            }

    val runOnBootDelegate = remember { mutableStateOf(AppInfo.runtimeProps.runOnBoot) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "run-on-boot-label"),
            runOnBootDelegate.value) {
                runOnBootDelegate.value = it
                AppInfo.runtimeProps.runOnBoot = it
                // The platform side effect runs on every toggle and its result is never checked,
                // so the saved flag can disagree with the real startup state if the native step
                // fails. Platforms other than Windows and macOS only save the flag.
                if (it) {
                    when (Platforms.currPlatform) {
                        PlatformType.WINDOWS -> {
                            // The startup shortcut points at runflow.exe in userDir; if that
                            // executable is missing, a shortcut is still written to a path that
                            // does not exist.
                            val userDir = FileUtil.file(Platforms.platformInfo.userDir.value, "runflow.exe")
                            val linkDist = FileUtil.file(
                                    Platforms.platformInfo.userHome.value,
                                    "AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\runflow.lnk")
                            CallNativeEvent.createWindowsLink(userDir, linkDist)
                        }

                        PlatformType.MACOS -> {
                            // register the app bundle as a login item
                            val userDir = Platforms.platformInfo.userDir.value!!.toFile().parentFile.parent
                            val shell = "tell application \"System Events\" to make new login item at end with properties {path:\"${userDir}\", hidden:false}"
                            Runtimes.execute(listOf("osascript", "-e", shell))
                        }

                        else -> {}
                    }
                } else {
                    when (Platforms.currPlatform) {
                        PlatformType.WINDOWS -> {
                            // This must build the same Startup-folder path as the enable branch,
                            // or unchecking leaves the old shortcut in place.
                            val linkDist = FileUtil.file(
                                    Platforms.platformInfo.userHome.value,
                                    "AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\runflow.lnk")
                            FileUtil.del(linkDist)
                        }

                        // Removal looks the login item up by the fixed name "RunFlow", not by the
                        // path used when it was added, so disabling only takes effect if the item
                        // was registered under that name.
                        PlatformType.MACOS -> {
                            // remove the login item if it exists
                            val shell = "tell application \"System Events\"\nset loginItem to login item \"RunFlow\"\nif exists loginItem then delete loginItem\nend tell"
                            Runtimes.execute(listOf("osascript", "-e", shell))
                        }

                        else -> {}
                    }
                }
            }
    val pinOnStartupShowDelegate = remember { mutableStateOf(AppInfo.runtimeProps.pinActionWindowOnStartupShow) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "pin-on-startup-show-label"),
            pinOnStartupShowDelegate.value) {
                pinOnStartupShowDelegate.value = it
                AppInfo.runtimeProps.pinActionWindowOnStartupShow = it
            }

    val enableNotificationSoundDelegate = remember { mutableStateOf(AppInfo.runtimeProps.enableNotificationSound) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "enable-notification-sound"),
            enableNotificationSoundDelegate.value) {
                enableNotificationSoundDelegate.value = it
                AppInfo.runtimeProps.enableNotificationSound = it
            }

    val allowSpecifyTypeDelegate = remember { mutableStateOf(AppInfo.runtimeProps.allowActionTextTypeSpecified) }
    SettingCheckBox(
            LanguageBundle.getBy("top.myrest.myflow.builtin", "allow-specify-type-label"),
            allowSpecifyTypeDelegate.value) {
                allowSpecifyTypeDelegate.value = it
                AppInfo.runtimeProps.allowActionTextTypeSpecified = it
            }
    // This tip belongs to the allow-specify-type checkbox above and should stay directly below it.
    SettingCaptionText(LanguageBundle.getBy("top.myrest.myflow.builtin", "allow-specify-type-tip"))
}
