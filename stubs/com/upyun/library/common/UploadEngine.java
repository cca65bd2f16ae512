// Stand-in for UpYun's UploadEngine, whose storage service is not reachable here. A form upload
// copies the file into a local folder standing for the bucket, under its save-key, and answers on
// the main thread with JSON holding the file's url, or a failure when the file can't be read. The
// folder is the system property upyun.dir, else upyun/ in the temporary folder.
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class UploadEngine {
    private static final UploadEngine INSTANCE = new UploadEngine();

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    public void formUpload(File file, Map<String, Object> params, String operator, String password,
                           UpCompleteListener completeListener, UpProgressListener progressListener) {
        // The operator and password are ignored here, so no signature is checked, unlike UpYun's
        // service.
        String key = String.valueOf(params.get("save-key"));
        Path bucket = new File(System.getProperty("upyun.dir", System.getProperty("java.io.tmpdir") + "/upyun"),
                String.valueOf(params.get("bucket"))).toPath();
        boolean success;
        JsonObject answer = new JsonObject();
        try {
            Path target = bucket.resolve(key.replaceFirst("^/+", ""));
            Files.createDirectories(target.getParent());
            Files.copy(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            // Progress is reported only once, as complete, after the copy.
            progressListener.onRequestProgress(file.length(), file.length());
            answer.addProperty("url", "/" + bucket.relativize(target));
            success = true;
        } catch (IOException e) {
            answer.addProperty("message", e.toString());
            success = false;
        }
        boolean isSuccess = success;
        new Handler(Looper.getMainLooper()).post(() -> completeListener.onComplete(isSuccess, answer.toString()));
    }
}
