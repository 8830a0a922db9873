/*
 * Holds an optional error message and numeric code, and converts them to and from a two-element
 * list: message at index 0, code at index 1.
 */
package com.aliyun.pds.mediaplayer

/** Error which has a status code and message. */
data class ErrorInfo (
  val message: String? = null,
  val code: Long? = null
)
 {
  fun toList(): List<Any?> {
    return listOf(
      message,
      code,
    )
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): ErrorInfo {
      val message = pigeonVar_list[0] as String?
      val code = pigeonVar_list[1] as Long?
      return ErrorInfo(message, code)
    }
  }
}
