/*
 * Stand-in for the WeChat SDK's reply base class (com.tencent.mm.sdk.modelbase.BaseResp): the
 * error code of a reply (0 is success) and the command type it answers.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
