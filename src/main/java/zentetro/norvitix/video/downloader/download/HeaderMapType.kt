/*
 * Gson type token for header JSON: a map of names to lists of values.
 */
package zentetro.norvitix.video.downloader.download

import com.google.gson.reflect.TypeToken

class HeaderMapType : TypeToken<Map<String, List<String>>>()
