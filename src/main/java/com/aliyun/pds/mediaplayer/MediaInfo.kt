/*
 * Holds optional playback position, duration, title and frame size, and converts them to and from
 * a five-element list in that fixed order.
 */
package com.aliyun.pds.mediaplayer

/** Detailed media information. */
data class MediaInfo (
  val currentPos: Double? = null,
  val duration: Double? = null,
  val title: String? = null,
  val width: Long? = null,
  val height: Long? = null
)
 {
  fun toList(): List<Any?> {
    return listOf(
      currentPos,
      duration,
      title,
      width,
      height,
    )
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): MediaInfo {
      // Elements are read by position, so a list shorter than five throws
      // IndexOutOfBoundsException, and an element of another type throws ClassCastException.
      val currentPos = pigeonVar_list[0] as Double?
      val duration = pigeonVar_list[1] as Double?
      val title = pigeonVar_list[2] as String?
      val width = pigeonVar_list[3] as Long?
      val height = pigeonVar_list[4] as Long?
      return MediaInfo(currentPos, duration, title, width, height)
    }
  }
}
