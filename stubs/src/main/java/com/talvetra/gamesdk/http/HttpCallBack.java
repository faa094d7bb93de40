/*
 * Stand-in for the Momo game SDK's request callback (com.talvetra.gamesdk.http.HttpCallBack),
 * written from its callers. Every SDK request ends in exactly one of the three methods.
 */
package com.talvetra.gamesdk.http;

public interface HttpCallBack<T> {
    /** The request answered; params carries extra values (the sign-in token is params[0]). */
    void doSucess(T t, String... params);

    void doFailure(Exception e, int errorCode);

    void doCancel();
}
