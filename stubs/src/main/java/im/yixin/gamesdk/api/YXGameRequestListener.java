/*
 * Stands in for the Yixin game SDK's request listener: onPreRequest before the request, then
 * callback with 0 on success or a non-zero code on failure.
 */
package im.yixin.gamesdk.api;

public interface YXGameRequestListener<T> {

    void onPreRequest();

    void callback(int code, T data);
}
