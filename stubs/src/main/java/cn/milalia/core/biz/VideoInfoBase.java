// Stands in for the video-recorder SDK core's video record (cn.milalia.core.biz.VideoInfoBase):
// the library of recorded videos, kept as a JSON array in <files dir>/recorded_videos.json
// (objects with id, time, name, label, path, title, meta, fileKey, extra, progress).
package cn.milalia.core.biz;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VideoInfoBase {

    /** told of changes to a video */
    public interface UpdateListener {
        void onUpdate(VideoInfoBase video);
    }

    /** the application context; the program sets it at its start */
    public static Context appContext;

    private long id;
    private long time;
    private String name;
    private String label;
    private String path;
    public String title;
    protected String meta;
    protected String fileKey;
    private HashMap<String, Object> extra = new HashMap<String, Object>();
    public int progress;
    public UpdateListener updateListener;

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public void copyTo(VideoInfoBase video) {
        video.id = id;
        video.time = time;
        video.name = name;
        video.label = label;
        video.path = path;
        video.title = title;
        video.meta = meta;
        video.fileKey = fileKey;
        video.extra = new HashMap<String, Object>(extra);
        video.progress = progress;
    }

    public static ArrayList<VideoInfoBase> queryAll() {
        ArrayList<VideoInfoBase> videos = new ArrayList<VideoInfoBase>();
        synchronized (VideoInfoBase.class) {
            JSONArray array = read();
            for (int i = 0; i < array.length(); i++) {
                videos.add(fromJson(array.optJSONObject(i)));
            }
        }
        return videos;
    }

    /** stores this video in the library, in place of the stored one with its id */
    public void save() {
        synchronized (VideoInfoBase.class) {
            JSONArray array = read();
            JSONArray saved = new JSONArray();
            boolean found = false;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i).optLong("id") == id) {
                    saved.put(toJson());
                    found = true;
                } else {
                    saved.put(array.opt(i));
                }
            }
            if (!found) {
                saved.put(toJson());
            }
            write(saved);
        }
    }

    /** drops this video from the library and deletes its file */
    public void delete() {
        synchronized (VideoInfoBase.class) {
            JSONArray array = read();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i).optLong("id") != id) {
                    kept.put(array.opt(i));
                }
            }
            write(kept);
        }
        if (path != null) {
            new File(path).delete();
        }
        Log.i("VideoInfoBase", "delete " + id);
    }

    private static VideoInfoBase fromJson(JSONObject o) {
        VideoInfoBase video = new VideoInfoBase();
        video.id = o.optLong("id");
        video.time = o.optLong("time");
        video.name = o.optString("name", null);
        video.label = o.optString("label", null);
        video.path = o.optString("path", null);
        video.title = o.optString("title", null);
        video.meta = o.optString("meta", null);
        video.fileKey = o.optString("fileKey", null);
        video.progress = o.optInt("progress");
        JSONObject extra = o.optJSONObject("extra");
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                video.extra.put(key, extra.opt(key));
            }
        }
        return video;
    }

    private JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("time", time).put("name", name)
                    .put("label", label).put("path", path).put("title", title).put("meta", meta)
                    .put("fileKey", fileKey).put("extra", new JSONObject(extra)).put("progress", progress);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File libraryFile() {
        return new File(appContext.getFilesDir(), "recorded_videos.json");
    }

    private static JSONArray read() {
        File file = libraryFile();
        if (!file.exists()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w("VideoInfoBase", "unreadable library " + file, e);
            return new JSONArray();
        }
    }

    private static void write(JSONArray array) {
        File file = libraryFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("VideoInfoBase", "cannot write " + file, e);
        }
    }
}
