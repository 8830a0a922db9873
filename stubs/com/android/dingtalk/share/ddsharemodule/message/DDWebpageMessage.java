// Stand-in for the DingTalk share SDK's message.DDWebpageMessage: the url of a web page to share.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDWebpageMessage implements DDMediaMessage.IMediaObject {
    public String mUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_dd_type", "webpage");
        bundle.putString("_dd_url", mUrl);
    }
}
