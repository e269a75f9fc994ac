import F1.l_2
import G1.m_2
import android.os.Looper
import com.velodaapp.veloda_note.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side: sends each call of -Dcalls to MainActivity.channels and prints the reply. */
@RunWith(RobolectricTestRunner::class)
class DartSide {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (line in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val words = line.split(Regex("\\s+"))
            val (channel, method) = words[0].split('/', limit = 2)
            val args = words.drop(1).associate { it.substringBefore('=') to typed(it.substringAfter('=')) }
            var reply: String? = null
            val result = object : l_2 {
                override fun c(value: Any?) { reply = "success: $value" }
                override fun b(code: String, message: String?, details: Any?) { reply = "error $code: $message" }
                override fun a() { reply = "not implemented" }
            }
            activity.channels.getValue(channel).onMethodCall(m_2(method, args), result)
            val end = System.currentTimeMillis() + 5000
            while (reply == null && System.currentTimeMillis() < end) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
            println("$line -> ${reply ?: "no reply yet"}")
        }
    }

    // As Flutter's codec types them.
    private fun typed(v: String): Any = when (v) {
        "true" -> true
        "false" -> false
        else -> v.toLongOrNull()?.let { if (it.toInt().toLong() == it) it.toInt() else it } ?: v
    }
}
