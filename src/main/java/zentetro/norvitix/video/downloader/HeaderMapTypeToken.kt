/*
 * Supplies the generic map-of-lists type that Gson needs to parse stored header JSON.
 */
package zentetro.norvitix.video.downloader

import com.google.gson.reflect.TypeToken

class HeaderMapTypeToken: TypeToken<Map<String, List<String>>>()
