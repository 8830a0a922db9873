/*
 * Throwable that carries a Flutter error code, message and details as a Result failure.
 */
package com.aliyun.pds.sd_index

class FlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
