/*
 * Stands in for the Yixin SDK's message protocol: what a Yixin broadcast to the app carries, the
 * action and the sending package (extra "_yxapi_app_package").
 */
package im.yixin.sdk.channel;

import android.content.Intent;

public class YXMessageProtocol {

    public static final String EXTRA_APP_PACKAGE = "_yxapi_app_package";

    public String command;
    public String appPackage;

    public static YXMessageProtocol parse(Intent intent) {
        YXMessageProtocol protocol = new YXMessageProtocol();
        protocol.command = intent.getAction();
        protocol.appPackage = intent.getStringExtra(EXTRA_APP_PACKAGE);
        return protocol;
    }

    @Override
    public String toString() {
        return command + " from " + appPackage;
    }
}
