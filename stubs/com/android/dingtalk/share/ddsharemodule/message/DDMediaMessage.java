// Stand-in for the DingTalk share SDK's message.DDMediaMessage: a media object with title, content and thumbnail.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDMediaMessage {
    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;

    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_dd_title", mTitle);
        bundle.putString("_dd_content", mContent);
        bundle.putString("_dd_thumb_url", mThumbUrl);
        if (mMediaObject != null) {
            mMediaObject.serialize(bundle);
        }
    }
}
