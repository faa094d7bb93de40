/*
 * Stand-in for the WeChat SDK's API object (com.tencent.mm.sdk.openapi.IWXAPI). There is no WeChat
 * app: a reply is the intent that starts the app's entry activity, with these extras:
 * EXTRA_COMMAND_TYPE (int, a ConstantsAPI command type), EXTRA_ERR_CODE (int, 0 = success) and,
 * for a sign-in reply, EXTRA_AUTH_CODE (String).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    String EXTRA_COMMAND_TYPE = "wxapi_command_type";
    String EXTRA_ERR_CODE = "wxapi_err_code";
    String EXTRA_AUTH_CODE = "wxapi_auth_code";

    /**
     * Turns the reply in the intent into a BaseResp and gives it to the handler. Returns false,
     * calling nothing, when the intent holds no reply.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
