/*
 * Stands in for the Yixin SDK's request base: a request Yixin sends to the app, passed to
 * BaseYXGameEntryActivity.onReq. getType: 1 send message, 3 show message.
 */
package im.yixin.sdk.api;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
