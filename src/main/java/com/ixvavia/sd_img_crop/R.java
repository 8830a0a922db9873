package com.ixvavia.sd_img_crop;

public final class R {
    private R() {}
}
