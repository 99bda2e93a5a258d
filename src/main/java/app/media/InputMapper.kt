/*
 * Converts an image request value into another form, chosen by the integer code passed to the
 * constructor. Each instance handles one kind of input. A single map call switches on that code
 * and casts data to the type that mode expects. Mode 0 wraps bytes, 1 turns a file URI into a
 * File, 2 reads a field, 3 and 4 build android.resource URIs, and any other code parses a string.
 * Only modes 3 and 4 read options, whose a property supplies resources, the package name and the
 * package manager.
 */
package app.media

import android.content.res.Resources
import android.net.Uri
import bd.e0_2
import e5.o_2
import app.images.f_2
import java.io.File
import java.nio.ByteBuffer

/**
 * Maps image request data to another form. [type] selects the kind of data that is handled.
 */
class InputMapper(@JvmField val type: Int) {

    /**
     * A value of the wrong type for the current mode throws ClassCastException. A return of null
     * means the input was not accepted by this mode.
     */
    fun map(data: Any, options: o_2): Any? {
        when (type) {
            // Byte array to byte buffer
            0 -> return ByteBuffer.wrap(data as ByteArray)
            // File URI to file
            1 -> {
                val uri = data as Uri
                // A URI for which f_2.c returns true skips the file checks and yields null.
                if (!f_2.c(uri)) {
                    val scheme = uri.scheme
                    if (scheme == null || scheme == "file") {
                        val path = uri.path
                        if ((path ?: "").startsWith('/') && uri.pathSegments.firstOrNull() != null) {
                            // With no scheme the whole string is the path, so the Uri
                            // "/data/x.png" becomes File("/data/x.png").
                            if (uri.scheme != "file") {
                                return File(uri.toString())
                            }
                            val filePath = uri.path
                            if (filePath != null) {
                                return File(filePath)
                            }
                        }
                    }
                }
                return null
            }
            2 -> return (data as e0_2).h
            // Resource id to android.resource URI
            3 -> {
                // Taking a Number accepts Int or Long ids, and a Long is truncated by toInt.
                val resId = (data as Number).toInt()
                val context = options.a
                try {
                    // An unknown id throws NotFoundException, and that case and a null name both
                    // return null, so only ids that resolve become URIs.
                    if (context.resources.getResourceEntryName(resId) == null) {
                        return null
                    }
                } catch (e: Resources.NotFoundException) {
                    return null
                }
                return Uri.parse("android.resource://" + context.packageName + "/" + resId)
            }
            // android.resource URI with type and name to one with the resource id
            4 -> {
                val uri = data as Uri
                if (uri.scheme == "android.resource") {
                    val authority = uri.authority
                    if (authority != null && !authority.isBlank() && uri.pathSegments.size == 2) {
                        val packageName = uri.authority ?: ""
                        // If the package is not installed, this throws NameNotFoundException,
                        // which is not caught here.
                        val resources = options.a.packageManager.getResourcesForApplication(packageName)
                        val pathSegments = uri.pathSegments
                        val resourceType = pathSegments[0]
                        val identifier = resources.getIdentifier(pathSegments[1], resourceType, packageName)
                        // getIdentifier returns 0 when no resource matches the name and type.
                        if (identifier == 0) {
                            throw IllegalStateException("Invalid android.resource URI: $uri")
                        }
                        return Uri.parse("android.resource://" + packageName + "/" + identifier)
                    }
                }
                return null
            }
            // String to URI
            else -> return Uri.parse(data as String)
        }
    }
}
