// Stand-in for the WeCom sign-in SDK's com.tencent.wework.api.model.WWAuthMessage: the sign-in
// request and the WeCom app's answer (errCode 0 success, 1 cancelled, 2 failed).
package com.tencent.wework.api.model;

public class WWAuthMessage {
    public static final int ERR_FAIL = 2;

    public static class Req extends BaseMessage {
        public String appId;
        public String agentId;
        public String sch;
        public String state;
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
        public String state;
    }
}
