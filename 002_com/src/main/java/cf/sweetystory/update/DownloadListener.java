/*
 * Callbacks that a download reports through: start, progress, completion with a result, and
 * failure.
 */
package cf.sweetystory.update;

public interface DownloadListener {
	void onBegin(String name);
	void onUpdate(String name);
	void onComplete(String result);
	void onError(String info, String error);
}
