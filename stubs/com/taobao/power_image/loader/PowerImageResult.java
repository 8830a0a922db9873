// Stand-in for the power_image Flutter plugin's com.taobao.power_image.loader.PowerImageResult (a bitmap, no texture).
package com.taobao.power_image.loader;

import android.graphics.Bitmap;

public class PowerImageResult {
    public final boolean success;
    public final Bitmap bitmap;
    public final String errMsg;

    private PowerImageResult(boolean success, Bitmap bitmap, String errMsg) {
        this.success = success;
        this.bitmap = bitmap;
        this.errMsg = errMsg;
    }

    public static PowerImageResult genSucRet(Bitmap bitmap) {
        return new PowerImageResult(true, bitmap, null);
    }

    public static PowerImageResult genFailRet(String errMsg) {
        return new PowerImageResult(false, null, errMsg);
    }
}
