/*
 * Stands in for the Yixin SDK's message exchange: a message Yixin sends to the app (Req) and
 * Yixin's answer to a share of the app (Resp).
 */
package im.yixin.sdk.api;

public final class SendMessageToYX {

    public static class Req extends BaseReq {

        public YXMessage message;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 1;
        }
    }
}
