// Stand-in for androidx.core's FileProvider (not served here): getUriForFile only.
package androidx.core.content

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import org.xmlpull.v1.XmlPullParser
import java.io.File

class FileProvider {
    companion object {
        /** content://authority/<root name>/<path below the root> */
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val pm = context.packageManager
            val parser = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("No paths for $authority")
            val path = file.canonicalPath
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                val base = when (parser.name) {
                    "files-path" -> context.filesDir
                    "cache-path" -> context.cacheDir
                    else -> null
                } ?: continue
                val root = File(base, parser.getAttributeValue(null, "path") ?: "").canonicalPath
                if (path.startsWith("$root/")) {
                    val name = Uri.encode(parser.getAttributeValue(null, "name"))
                    return Uri.parse("content://$authority/$name/" + Uri.encode(path.substring(root.length + 1), "/"))
                }
            }
            throw IllegalArgumentException("No root contains $path")
        }
    }
}
