/*
 * Stands in for the Yixin SDK's sign-in exchange: the reply carries the code the app trades for a
 * token (YXGameApi.fetchToken).
 */
package im.yixin.sdk.api;

public final class SendAuthToYX {

    public static class Resp extends BaseResp {

        public String code;

        @Override
        public int getType() {
            return 2;
        }
    }
}
