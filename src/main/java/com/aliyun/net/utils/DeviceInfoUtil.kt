/*
 * Reads device identity and build details from the Android platform; each value is looked up again
 * on every call and nothing is cached.
 */
package com.aliyun.net.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

class DeviceInfoUtil(private val context: Context) {

    @SuppressLint("MissingPermission")
    fun getDeviceId(): String {
        val deviceId: String
        // From Android 10 the ANDROID_ID setting is used; older versions read the telephony
        // identifier instead, which needs the phone-state permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Android 10及以上版本，使用ANDROID_ID
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // On Android 8 and 9 the IMEI is tried first, and the MEID is used when the IMEI
                // is null.
                deviceId = tm.imei ?: tm.meid
            } else {
                @Suppress("DEPRECATION")
                deviceId = tm.deviceId
            }
        }
        return deviceId
    }

    val manufacturer: String
        get() = Build.MANUFACTURER

    /**
     * The regex removes all whitespace, not only at the ends, so "Pixel 7 Pro" becomes
     * "Pixel7Pro"; a null model gives an empty string.
     */
    fun getModel(): String {
        //  修改机型中的空格
        return Build.MODEL?.trim()?.replace("\\s*".toRegex(), "") ?: ""
    }

    val sdkVersionName: String
        get() = "Android " + Build.VERSION.RELEASE

    val sdkVersionCode: String
        get() = "SDK " + Build.VERSION.SDK_INT

}
