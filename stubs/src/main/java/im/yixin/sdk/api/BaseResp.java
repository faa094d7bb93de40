/*
 * Stands in for the Yixin SDK's reply base: Yixin's answer to a request of the app, passed to
 * BaseYXGameEntryActivity.onResp. getType: 1 send message, 2 sign-in (auth). errCode: 0 ok,
 * -1 failed, -2 cancelled by the user, -3 not sent, -4 refused.
 */
package im.yixin.sdk.api;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
