/*
 * Mutable record of one download's URL, status, downloaded size, total size and result text.
 * toString writes these five fields out as a JSON object string.
 */
package cf.sweetystory.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件信息，toString 为其 JSON
 */
public class DownloadFile {
	public String url = "";
	public int status;
	public int downedSize;
	public int totalSize;
	public String result = "";

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("url", url);
			jo.put("status", status);
			jo.put("downedSize", downedSize);
			jo.put("totalSize", totalSize);
			jo.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
