/*
 * Stands in for the Yixin SDK's show-message request: the user opened, in Yixin, a message the app
 * shared; extInfo is what the app attached to it.
 */
package im.yixin.sdk.api;

public final class ShowYXMessageFromYX {

    public static class Req extends BaseReq {

        public String extInfo;

        @Override
        public int getType() {
            return 3;
        }
    }
}
