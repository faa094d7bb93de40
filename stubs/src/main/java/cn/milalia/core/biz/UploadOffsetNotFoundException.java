// Stands in for the video-recorder SDK core's error (cn.milalia.core.biz.UploadOffsetNotFoundException):
// the upload server no longer knows the offset an upload part was sent at.
package cn.milalia.core.biz;

public class UploadOffsetNotFoundException extends Exception {

    public UploadOffsetNotFoundException(String message) {
        super(message);
    }
}
