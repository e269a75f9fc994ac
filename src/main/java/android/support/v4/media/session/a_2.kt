package android.support.v4.media.session

import android.content.Context

/** A stored reminder; the store is the veloda_note_reminder_alarms preferences. */
class a_2(val noteId: String) {
    companion object {
        private const val PREFIX = "reminder_"

        private fun prefs(context: Context) =
            context.getSharedPreferences("veloda_note_reminder_alarms", Context.MODE_PRIVATE)

        fun add(context: Context, noteId: String, triggerAtMillis: Long) =
            prefs(context).edit().putLong(PREFIX + noteId, triggerAtMillis).apply()

        fun all(context: Context): List<a_2> =
            prefs(context).all.keys.filter { it.startsWith(PREFIX) }.map { a_2(it.removePrefix(PREFIX)) }

        fun remove(context: Context, noteId: String) = prefs(context).edit().remove(PREFIX + noteId).apply()
    }
}
