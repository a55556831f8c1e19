package us.zaltemex.common.utils

import java.net.URI

/**
 * One written form for one address: scheme and host in lower case, no default port, no fragment,
 * no trailing slash. Text that does not parse as a URI is returned trimmed.
 */
fun normalizeUrl(url: String): String {
    val text = url.trim()
    return try {
        val uri = URI(text)
        // Text with no scheme or no host, such as a relative path or a mailto: address, keeps its
        // trimmed form.
        val scheme = uri.scheme?.lowercase() ?: return text
        val host = uri.host?.lowercase() ?: return text
        val port = if (uri.port == -1 || (scheme == "http" && uri.port == 80) || (scheme == "https" && uri.port == 443)) "" else ":${uri.port}"
        val path = (uri.rawPath ?: "").trimEnd('/')
        val query = uri.rawQuery?.let { "?$it" } ?: ""
        "$scheme://$host$port$path$query"
    } catch (e: Exception) {
        text
    }
}
