// Stand-in for the DingTalk share SDK's message.DDTextMessage: a text to share.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDTextMessage implements DDMediaMessage.IMediaObject {
    public String mText;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_dd_type", "text");
        bundle.putString("_dd_text", mText);
    }
}
