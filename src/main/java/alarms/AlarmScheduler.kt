package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.a_2

object AlarmScheduler {

    fun schedule(context: Context, am: AlarmManager, noteId: String, triggerAtMillis: Long, title: String, body: String, persist: Boolean) {
        val pi = pendingIntent(context, noteId, title, body)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        }
        if (persist) a_2.add(context, noteId, triggerAtMillis)
    }

    fun cancel(context: Context, am: AlarmManager, noteId: String) {
        am.cancel(pendingIntent(context, noteId, null, null))
        a_2.remove(context, noteId)
    }

    // The data makes one PendingIntent per noteId.
    private fun pendingIntent(context: Context, noteId: String, title: String?, body: String?): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
            .setData(Uri.fromParts("reminder", noteId, null))
            .putExtra("noteId", noteId).putExtra("title", title).putExtra("body", body)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
