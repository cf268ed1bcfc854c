/*
 * Stand-in for the cloud drive SDK, which no registry serves (only the members the app calls,
 * written from its backup and restore screens): a small working drive keeping its folders and
 * files under the app's files dir, in "drive". "me/skydrive" is its root; other folders and files
 * are named by ids ("folder.<path>", "file.<path>"); "<folder>/files" lists a folder as
 * {"data":[{"id","name","type","source","size"}]} and "<file>/content" is a file's source.
 * Requests answer later on the main thread; what the drive refuses answers as
 * {"error":{"code","message"}}, while a local file that cannot be read or written fails.
 */
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

public class LiveConnectClient {

    private static final String ROOT = "me/skydrive";
    private static final String FILES = "/files";
    private static final String CONTENT = "/content";

    private final File mRoot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the real SDK, which sends its requests to the cloud service over the network, this
     * stub uses no network. It keeps the whole drive in a folder named drive under the app's files
     * dir, so every client built from a session of the same app sees the same folders and files.
     */
    public LiveConnectClient(LiveConnectSession session) {
        mRoot = new File(session.getContext().getFilesDir(), "drive");
        mRoot.mkdirs();
    }

    /**
     * The path is never sent anywhere. Only a folder id followed by "/files" resolves, to a
     * listing of that folder. Any other path, including ones the real service would answer, gives
     * a `resource_not_found` error object as the result.
     */
    public LiveOperation getAsync(final String path, final LiveOperationListener listener) {
        final LiveOperation operation = new LiveOperation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (operation.cancelled) return;
                File folder = path.endsWith(FILES) ? entry(path.substring(0, path.length() - FILES.length()), "folder") : null;
                operation.result = folder == null ? error("resource_not_found", "Nothing is listed at " + path + ".") : listing(folder);
                listener.onComplete(operation);
            }
        });
        return operation;
    }

    /** Creates the folder named in body inside path and answers the new folder's own entry, as the drive does. */
    public LiveOperation postAsync(final String path, final JSONObject body, final LiveOperationListener listener) {
        final LiveOperation operation = new LiveOperation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (operation.cancelled) return;
                File parent = entry(path, "folder");
                String name = body.optString("name");
                if (parent == null) {
                    operation.result = error("resource_not_found", "There is no folder " + path + ".");
                } else if (name.length() == 0) {
                    operation.result = error("request_body_invalid", "The folder has no name.");
                } else if (new File(parent, name).exists()) {
                    operation.result = error("resource_already_exists", name + " already exists.");
                } else {
                    new File(parent, name).mkdir();
                    operation.result = describe(new File(parent, name));
                }
                listener.onComplete(operation);
            }
        });
        return operation;
    }

    public LiveOperation uploadAsync(final String folderId, final String name, final File file,
                                     final LiveUploadOperationListener listener) {
        final LiveOperation operation = new LiveOperation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (operation.cancelled) return;
                File folder = entry(folderId, "folder");
                if (folder == null) {
                    operation.result = error("resource_not_found", "There is no folder " + folderId + ".");
                    listener.onUploadCompleted(operation);
                    return;
                }
                File target = new File(folder, name), part = new File(folder, name + ".part");
                try {
                    InputStream in = new FileInputStream(file);
                    OutputStream out = new FileOutputStream(part);
                    int total = (int) file.length(), remaining = total, n;
                    byte[] buf = new byte[8192];
                    while (!operation.cancelled && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        remaining -= n;
                        listener.onUploadProgress(total, remaining, operation);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    part.delete();
                    listener.onUploadFailed(new LiveOperationException(e.getMessage()), operation);
                    return;
                }
                if (operation.cancelled) {
                    part.delete();
                    return;
                }
                if (!part.renameTo(target)) {
                    part.delete();
                    listener.onUploadFailed(new LiveOperationException("Cannot store " + name + "."), operation);
                    return;
                }
                operation.result = describe(target);
                listener.onUploadCompleted(operation);
            }
        });
        return operation;
    }

    public LiveDownloadOperation downloadAsync(final String source, final LiveDownloadOperationListener listener) {
        final LiveDownloadOperation operation = new LiveDownloadOperation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = source.endsWith(CONTENT) ? entry(source.substring(0, source.length() - CONTENT.length()), "file") : null;
                if (file == null) {
                    listener.onDownloadFailed(new LiveOperationException("There is no file at " + source + "."), operation);
                    return;
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                try {
                    InputStream in = new FileInputStream(file);
                    int total = (int) file.length(), remaining = total, n;
                    byte[] buf = new byte[8192];
                    while ((n = in.read(buf)) > 0) {
                        content.write(buf, 0, n);
                        remaining -= n;
                        listener.onDownloadProgress(total, remaining, operation);
                    }
                    in.close();
                } catch (IOException e) {
                    listener.onDownloadFailed(new LiveOperationException(e.getMessage()), operation);
                    return;
                }
                operation.stream = new ByteArrayInputStream(content.toByteArray());
                listener.onDownloadCompleted(operation);
            }
        });
        return operation;
    }

    /** The folder or file an id names, or null when there is none of that kind. */
    private File entry(String id, String kind) {
        File f;
        if (ROOT.equals(id) && "folder".equals(kind)) {
            f = mRoot;
        } else if (id != null && id.startsWith(kind + ".")) {
            try {
                f = new File(mRoot, URLDecoder.decode(id.substring(kind.length() + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
        return ("folder".equals(kind) ? f.isDirectory() : f.isFile()) ? f : null;
    }

    private JSONObject describe(File f) {
        try {
            String kind = f.isDirectory() ? "folder" : "file";
            String id = kind + "." + URLEncoder.encode(f.getPath().substring(mRoot.getPath().length() + 1), "UTF-8");
            JSONObject entry = new JSONObject().put("id", id).put("name", f.getName()).put("type", kind);
            if (f.isFile()) entry.put("source", id + CONTENT).put("size", f.length());
            return entry;
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private JSONObject listing(File folder) {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        JSONArray data = new JSONArray();
        for (File f : files) data.put(describe(f));
        try {
            return new JSONObject().put("data", data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
