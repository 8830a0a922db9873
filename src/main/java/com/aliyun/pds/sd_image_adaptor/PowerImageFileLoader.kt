package com.aliyun.pds.sd_image_adaptor

const val bigSize = 800

const val middleSize = 360

const val smallSize = 60

const val largeSize = 1080

/**
 * Level codes 0 through 3, increasing like the sizes above.
 */
const val small = 0

const val middle = 1

const val big = 2

const val large = 3
