// Stand-in for the DingTalk share SDK's message.DDImageMessage: the bytes of an image to share.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDImageMessage implements DDMediaMessage.IMediaObject {
    public byte[] mImageData;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_dd_type", "image");
        bundle.putByteArray("_dd_image_data", mImageData);
    }
}
