import F1.l_2
import G1.m_2
import android.app.*
import android.content.*
import android.media.RingtoneManager.*
import android.net.Uri
import android.os.*
import android.support.v4.media.session.a_2
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import com.velodaapp.veloda_note.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeMethodHandlerTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val am = shadowOf(activity.getSystemService(AlarmManager::class.java))
    private val cm = activity.getSystemService(ClipboardManager::class.java)!!
    private val prefs = activity.getSharedPreferences("veloda_note_reminder_alarms", 0)
    private val looper = shadowOf(Looper.getMainLooper())
    private var reply: Any? = "none"

    private fun call(channel: String, method: String, vararg args: Pair<String, Any?>): Any? {
        reply = "none"
        activity.channels.getValue(channel).onMethodCall(m_2(method, mapOf(*args)), object : l_2 {
            override fun c(value: Any?) { reply = value }
            override fun b(code: String, message: String?, details: Any?) { reply = code }
            override fun a() { reply = "not implemented" }
        })
        return reply
    }

    @Test fun setSecureSetsThenClearsWhenMissing() {
        call("security", "setSecure", "secure" to true)
        assertNotEquals(0, activity.window.attributes.flags and FLAG_SECURE)
        call("security", "setSecure")
        assertEquals(0, activity.window.attributes.flags and FLAG_SECURE)
    }

    @Test fun copySensitiveClearsAfterDelayUnlessReplaced() {
        call("security", "copySensitive", "text" to "pin", "seconds" to 2)
        assertTrue(cm.primaryClip!!.description.extras.getBoolean("android.content.extra.IS_SENSITIVE"))
        looper.idleFor(Duration.ofSeconds(2))
        assertFalse(cm.hasPrimaryClip())
        call("security", "copySensitive", "text" to "pin")
        cm.setPrimaryClip(ClipData.newPlainText("", "other"))
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("other", cm.primaryClip!!.getItemAt(0).text)
    }

    @Test fun abisAndUnknownMethods() {
        assertEquals(Build.SUPPORTED_ABIS.toList(), call("arch_info", "abis"))
        for (channel in activity.channels.keys) assertEquals("not implemented", call(channel, "foo"))
    }

    @Test fun openFileStartsInstallerOnlyForFilesUnderRoot() {
        val apk = File(activity.cacheDir, "u.apk").apply { writeText("x") }
        assertEquals(true, call("apk_installer", "openFile", "path" to apk.path))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.velodaapp.veloda_note.fileprovider/cache/u.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        assertEquals(false, call("apk_installer", "openFile"))
        val outside = File(activity.filesDir, "u.apk").apply { writeText("x") }
        assertEquals(false, call("apk_installer", "openFile", "path" to outside.path))
    }

    @Test fun scheduledReminderFiresAndOpensNote() {
        prefs.edit().putString("alarm_sound_uri", "content://s/7").commit()
        call("reminder", "schedule", "noteId" to "n1", "triggerAtMillis" to 1893456000000L, "title" to "Milk", "body" to "Buy")
        val alarm = am.peekNextScheduledAlarm()!!
        assertEquals(1893456000000L, alarm.triggerAtTime)
        am.fireAlarm(alarm)
        looper.idle()
        val nm = activity.getSystemService(NotificationManager::class.java)!!
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("Milk", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Buy", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Uri.parse("content://s/7"), nm.getNotificationChannel(n.channelId).sound)
        assertTrue(a_2.all(activity).isEmpty())
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, open).setup()
        assertEquals("n1", call("reminder", "consumePendingNoteId"))
        assertNull(call("reminder", "consumePendingNoteId"))
    }

    @Test fun scheduleNeedsNoteIdAndCancelRemovesAlarms() {
        assertEquals("bad_args", call("reminder", "schedule", "triggerAtMillis" to 5))
        for (id in listOf("a", "b", "c")) call("reminder", "schedule", "noteId" to id, "triggerAtMillis" to 5)
        call("reminder", "cancel", "noteId" to "a")
        assertEquals(2, am.scheduledAlarms.size)
        call("reminder", "cancelAll")
        assertEquals(0, am.scheduledAlarms.size)
    }

    @Test fun pickAlarmSoundSavesPickAndKeepsItOnCancel() {
        prefs.edit().putString("alarm_sound_uri", "content://s/3").commit()
        call("reminder", "pickAlarmSound")
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(4201, picker.requestCode)
        assertEquals(Uri.parse("content://s/3"), picker.intent.getParcelableExtra<Uri>(EXTRA_RINGTONE_EXISTING_URI))
        val picked = Intent().putExtra(EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://s/9"))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        assertEquals("content://s/9", reply)
        call("reminder", "pickAlarmSound")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertNull(reply)
        assertEquals("content://s/9", prefs.getString("alarm_sound_uri", null))
    }

    @Test fun exactAlarmsFollowAlarmManagerAndOpenSettings() {
        assertEquals(false, call("reminder", "canScheduleExactAlarms"))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertEquals(true, call("reminder", "canScheduleExactAlarms"))
        assertEquals(true, call("reminder", "openExactAlarmSettings"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, intent.action)
        assertEquals("package:com.velodaapp.veloda_note", intent.dataString)
    }

    @Test fun deviceSafetyReportsTestKeysAsRooted() {
        for (tags in listOf("test-keys", "release-keys")) {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
            call("security", "deviceSafety")
            for (i in 1..100) if (reply == "none") { Thread.sleep(20); looper.idle() }
            assertEquals(tags == "test-keys", (reply as Map<*, *>)["rooted"])
        }
    }
}
