package com.sysatro.cache

/** How a decoded image must be turned to show upright: flipped horizontally first, then rotated. */
data class ImageOrientation(val rotation: Int = 0, val flipX: Boolean = false)
