/*
 * Routes calls from a method channel to one of three groups of handlers, chosen once by the
 * constructor's type value: 0 for window and clipboard protection, 1 for reporting device ABIs and
 * opening an APK file, and any other value for reminder alarms. Each branch switches on the string
 * returned by call.a and answers through the result object cast to l_2. The picker for alarm
 * sounds does not answer at once but stores its result on the activity. The pending note id lives
 * in MainActivity, and this handler clears it once it has been read.
 */
package app.reminder

import F1.l_2

import G1.m_2
import G1.n_2
import G1.o_2

import alarms.AlarmScheduler

import tasks.BackgroundTask

import android.app.AlarmManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.PersistableBundle
import android.provider.Settings
import android.support.v4.media.session.a_2
import android.view.WindowManager

import androidx.core.content.FileProvider

import com.velodaapp.veloda_note.MainActivity

import java.io.File

/**
 * Bündelt mehrere MethodChannel-Handler der [MainActivity].
 * type: 0=Security, 1=ArchInfo/ApkInstaller, sonst=Reminder
 */
class NativeMethodHandler(
    private val activity: MainActivity,
    private val type: Int,
) : n_2 {

    /**
     * The type is fixed per instance, so a handler built with type 1 answers every security or
     * reminder name through its own else branch with a().
     */
    override fun onMethodCall(call: m_2, result: o_2) {
        when (type) {
            0 -> {
                // Security
                when (call.a) {
                    "setSecure" -> {
                        // A missing or null argument counts as false, so the window flag is
                        // cleared.
                        val secure = (call.a("secure") as Boolean?) == true
                        if (secure) {
                            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                        } else {
                            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                        }
                        (result as l_2).c(null)
                    }
                    "copySensitive" -> {
                        // Missing arguments fall back to copying an empty string and to clearing
                        // after 60 seconds.
                        val text = (call.a("text") as String?) ?: ""
                        val seconds = (call.a("seconds") as Int?) ?: 60
                        val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("", text)
                        // Marks the clip as sensitive through the description extras, with the key
                        // written out as a literal string.
                        clip.description.extras = PersistableBundle().apply {
                            putBoolean("android.content.extra.IS_SENSITIVE", true)
                        }
                        cm.setPrimaryClip(clip)
                        // Zero or negative seconds leave the clip in place with no scheduled
                        // clearing.
                        if (seconds > 0) {
                            // Runs on the main looper after seconds * 1000 ms, so the default of
                            // 60 becomes 60000 ms; it still runs if the activity finishes first.
                            Handler(activity.mainLooper).postDelayed({
                                // Nur löschen wenn der Inhalt noch derselbe ist (nicht von anderem App überschrieben)
                                val current = cm.primaryClip?.getItemAt(0)?.text?.toString()
                                // A null clip or different text means another copy replaced ours,
                                // so it is left alone.
                                if (current == text) {
                                    // From API 28 the clip can be cleared directly; older versions
                                    // overwrite it with an empty plain-text clip instead.
                                    @Suppress("DEPRECATION")
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        cm.clearPrimaryClip()
                                    } else {
                                        cm.setPrimaryClip(ClipData.newPlainText("", ""))
                                    }
                                }
                            }, seconds * 1000L)
                        }
                        (result as l_2).c(null)
                    }
                    "deviceSafety" -> {
                        // Prüfung läuft im Hintergrund-Thread
                        Thread(BackgroundTask(activity, 5, result as l_2)).start()
                    }
                    else -> (result as l_2).a()
                }
            }

            // Reports the ABIs as a list and opens an APK file for installation; openFile answers
            // a boolean in every case.
            1 -> {
                // ArchInfo / ApkInstaller
                when (call.a) {
                    "abis" -> (result as l_2).c(Build.SUPPORTED_ABIS.toList())
                    "openFile" -> {
                        val path = call.a("path") as String?
                        var launched = false
                        // A null, empty or missing path skips the launch and returns false.
                        if (!path.isNullOrEmpty()) {
                            val file = File(path)
                            if (file.exists()) {
                                try {
                                    // The authority is the package name plus ".fileprovider", and
                                    // it must match the provider declared for this app or the call
                                    // throws.
                                    val uri = FileProvider.getUriForFile(
                                        activity,
                                        activity.packageName + ".fileprovider",
                                        file,
                                    )
                                    // The MIME type asks the system to treat the file as an APK
                                    // package to be installed.
                                    val intent = Intent(Intent.ACTION_VIEW).apply {
                                        setDataAndType(uri, "application/vnd.android.package-archive")
                                        // NEW_TASK allows the launch outside a task stack, and the
                                        // read grant lets the receiving app open the content URI.
                                        addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                                        )
                                    }
                                    activity.startActivity(intent)
                                    launched = true
                                } catch (e: Exception) {
                                    // Any failure, such as no matching activity or a path outside
                                    // the provider's roots, returns false.
                                    launched = false
                                }
                            }
                        }
                        (result as l_2).c(launched)
                    }
                    else -> (result as l_2).a()
                }
            }

            else -> {
                // Reminder
                val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The AlarmManager is fetched before the switch, so every reminder call gets it,
                // even ones that do not use it.
                when (call.a) {
                    "cancel" -> {
                        (call.a("noteId") as String?)?.let { AlarmScheduler.cancel(activity, am, it) }
                        (result as l_2).c(null)
                    }
                    "schedule" -> {
                        val noteId = call.a("noteId") as String?
                        val triggerAtMillis = (call.a("triggerAtMillis") as Number?)?.toLong()
                        // Title and body are optional and default to empty strings.
                        val title = (call.a("title") as String?) ?: ""
                        val body = (call.a("body") as String?) ?: ""
                        // The trigger time is accepted as any Number and converted to a long, but
                        // a missing id or time ends the call with the "bad_args" error.
                        if (noteId == null || triggerAtMillis == null) {
                            (result as l_2).b("bad_args", "noteId and triggerAtMillis are required", null)
                            // Without this return the code would go on to schedule with null
                            // values.
                            return
                        }
                        AlarmScheduler.schedule(activity, am, noteId, triggerAtMillis, title, body, true)
                        (result as l_2).c(null)
                    }
                    "pickAlarmSound" -> {
                        // The result is kept on the activity and not answered in this branch; the
                        // picker is launched with request code 4201.
                        activity.pendingAlarmSoundResult = result as l_2
                        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                            val prefs = activity.getSharedPreferences("veloda_note_reminder_alarms", Context.MODE_PRIVATE)
                            val current = prefs.getString("alarm_sound_uri", null)
                            // Preselects the sound saved in preferences, then the system's actual
                            // alarm default, then the generic default alarm URI.
                            val currentUri = if (current != null) Uri.parse(current)
                                else RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM)
                                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri)
                        }
                        // Request-Code der Klingelton-Auswahl
                        activity.startActivityForResult(intent, 4201)
                    }
                    "cancelAll" -> {
                        // Cancels by the noteId of each entry returned by a_2.all; an empty
                        // collection cancels nothing but still answers.
                        for (reminder in a_2.all(activity)) {
                            AlarmScheduler.cancel(activity, am, reminder.noteId)
                        }
                        (result as l_2).c(null)
                    }
                    "consumePendingNoteId" -> {
                        (result as l_2).c(MainActivity.pendingNoteId)
                        // Reading and then clearing means each pending id is handed out only once,
                        // and a second call returns null.
                        MainActivity.pendingNoteId = null
                    }
                    "canScheduleExactAlarms" -> {
                        // Before API 31 exact alarms need no permission, so the answer is always
                        // true there.
                        val can = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
                        (result as l_2).c(can)
                    }
                    "openExactAlarmSettings" -> {
                        var opened = false
                        // Below API 31 the settings screen does not exist, and the call returns
                        // false without trying.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            try {
                                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                                    .setData(Uri.parse("package:${activity.packageName}"))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(intent)
                                // Set only after startActivity returns; if it throws, the caught
                                // exception leaves the answer false.
                                opened = true
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                        (result as l_2).c(opened)
                    }
                    else -> (result as l_2).a()
                }
            }
        }
    }
}
