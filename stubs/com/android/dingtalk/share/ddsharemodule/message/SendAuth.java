// Stand-in for the DingTalk share SDK's message.SendAuth: the sign-in authorisation request.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class SendAuth {
    public static class Req extends BaseReq {
        /** The lowest DingTalk share API level that understands an auth request. */
        static final int SUPPORT_VERSION = 2;
        public String scope;
        public String state;

        public int getSupportVersion() {
            return SUPPORT_VERSION;
        }

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putString("_dd_command", "send_auth");
            bundle.putString("_dd_scope", scope);
            bundle.putString("_dd_state", state);
        }
    }
}
