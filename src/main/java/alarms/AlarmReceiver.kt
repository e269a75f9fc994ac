package alarms

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.a_2

import com.velodaapp.veloda_note.MainActivity

class AlarmReceiver : BroadcastReceiver() {

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val noteId = intent.getStringExtra("noteId") ?: return
        val sound = context.getSharedPreferences("veloda_note_reminder_alarms", Context.MODE_PRIVATE)
            .getString("alarm_sound_uri", null)?.let(Uri::parse)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val alarm = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound is fixed once created, so each sound gets its own channel.
            val channelId = "reminders_$sound"
            nm.createNotificationChannel(NotificationChannel(channelId, "Reminders", NotificationManager.IMPORTANCE_HIGH).apply {
                setSound(sound, alarm)
            })
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context).setSound(sound, alarm)
        }
        val open = Intent(context, MainActivity::class.java)
            .putExtra("noteId", noteId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("body"))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, noteId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        nm.notify(noteId.hashCode(), builder.build())
        a_2.remove(context, noteId)
    }
}
