package tasks

import F1.l_2

import android.app.Activity
import android.os.Build
import android.os.Debug

import java.io.File

/** Runs off the main thread and replies on it; type 5 checks the device. */
class BackgroundTask(
    private val activity: Activity,
    private val type: Int,
    private val result: l_2,
) : Runnable {

    override fun run() {
        if (type != 5) return
        val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/bin/su")
        val safety = mapOf(
            "rooted" to (Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }),
            "emulator" to (Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("sdk")),
            "debugger" to Debug.isDebuggerConnected(),
        )
        activity.runOnUiThread { result.c(safety) }
    }
}
