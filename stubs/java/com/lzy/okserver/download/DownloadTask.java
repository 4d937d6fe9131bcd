// Stand-in for OkServer 2.x (com.lzy.okserver): only the members this app calls. Downloads with
// OkHttp 3 on a background thread, resumes with a Range header, reports on the main thread.
package com.lzy.okserver.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one download per task on its own thread. start marks the task WAITING, creates a fresh run
 * token and launches a thread that holds fileLock while download works. download requests the URL
 * with a Range header covering the bytes already on disk and appends only when the reply is 206,
 * then copies the body in 8 KB reads. pause and remove clear currentRun and cancel the call, so
 * the thread stops at its next token check. Each state change reaches the listeners through a
 * main-thread Handler, all sharing the one Progress object.
 */
public class DownloadTask {

    private static final int START = 0, PROGRESS = 1, ERROR = 2, FINISH = 3, REMOVE = 4;
    private static OkHttpClient client;

    public Progress progress = new Progress();

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Held while a transfer uses the file, so a resumed one waits for a paused one to let go. */
    private final Object fileLock = new Object();
    /** The running transfer's token; a transfer stops once this is no longer its own. */
    private volatile Object currentRun;
    private volatile Call call;
    private volatile boolean removed;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress.tag = tag;
        progress.url = request.getUrl();
        HttpUrl url = progress.url == null ? null : HttpUrl.parse(progress.url);
        String name = url == null ? "" : url.pathSegments().get(url.pathSize() - 1);
        progress.filePath = new File(downloadFolder(), name.isEmpty() ? "download_" + tag : name).getPath();
    }

    /** Tasks are not queued (each starts at once), so this changes nothing. */
    public DownloadTask priority(int priority) {
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Tasks live in OkDownload's memory only, so there is nothing more to store. */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /** Starts or resumes the download unless it is already waiting or loading. */
    public void start() {
        final Object run = new Object();
        synchronized (this) {
            if (removed || progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                return;
            }
            progress.exception = null;
            progress.status = Progress.WAITING;
            currentRun = run;
        }
        post(START, null);
        // Each start makes a new thread with no limit on how many run at once, whereas OkServer
        // runs its tasks on a thread pool with a fixed number of worker threads.
        new Thread("DownloadTask-" + progress.tag) {
            @Override
            public void run() {
                synchronized (fileLock) {
                    download(run);
                }
            }
        }.start();
    }

    /** The transfer stops at its next read. */
    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
                return;
            }
            currentRun = null;
            progress.status = Progress.PAUSE;
        }
        cancelCall();
        post(PROGRESS, null);
    }

    /** Stops the task, deletes its file and removes it from OkDownload. */
    public void remove() {
        synchronized (this) {
            if (removed) {
                return;
            }
            removed = true;
            currentRun = null;
            progress.status = Progress.NONE;
        }
        cancelCall();
        new File(progress.filePath).delete();
        post(REMOVE, null);
        synchronized (listeners) {
            listeners.clear();
        }
        OkDownload.getInstance().removeTask(progress.tag);
    }

    private void download(Object run) {
        File file = new File(progress.filePath);
        Response response = null;
        try {
            file.getParentFile().mkdirs();
            long have = file.exists() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(progress.url);
            if (have > 0) {
                request.header("Range", "bytes=" + have + "-");
            }
            Call myCall = client().newCall(request.build());
            call = myCall;
            if (run != currentRun) {
                return;
            }
            response = myCall.execute();
            if (!response.isSuccessful()) {
                if (response.code() == 416) {
                    file.delete(); // the part on disk does not fit; the next start begins again
                }
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            boolean append = have > 0 && response.code() == 206;
            long length = response.body().contentLength();
            synchronized (this) {
                if (run != currentRun) {
                    return;
                }
                progress.currentSize = append ? have : 0;
                progress.totalSize = length >= 0 ? progress.currentSize + length : -1;
                progress.fraction = fraction();
                progress.status = Progress.LOADING;
            }
            post(PROGRESS, null);
            copy(run, response.body().byteStream(), file, append);
            synchronized (this) {
                if (run != currentRun) {
                    return;
                }
                currentRun = null;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1f;
                progress.status = Progress.FINISH;
            }
            post(PROGRESS, null);
            post(FINISH, file);
        } catch (Exception e) {
            synchronized (this) {
                if (run != currentRun) {
                    return;
                }
                currentRun = null;
                progress.status = Progress.ERROR;
                progress.exception = e;
            }
            post(PROGRESS, null);
            post(ERROR, null);
        } finally {
            if (response != null) {
                response.close();
            }
            if (removed) {
                file.delete();
            }
        }
    }

    /** Reports progress every 64 KB or 100 ms. */
    private void copy(Object run, InputStream in, File file, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            long reportedBytes = progress.currentSize;
            long reportedAt = SystemClock.uptimeMillis();
            int n;
            while (run == currentRun && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                progress.fraction = fraction();
                long now = SystemClock.uptimeMillis();
                if (progress.currentSize - reportedBytes >= 64 * 1024 || now - reportedAt >= 100) {
                    reportedBytes = progress.currentSize;
                    reportedAt = now;
                    post(PROGRESS, null);
                }
            }
        } finally {
            out.close();
        }
    }

    private float fraction() {
        return progress.totalSize > 0 ? Math.min(1f, (float) progress.currentSize / progress.totalSize) : 0f;
    }

    private void cancelCall() {
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /** Calls every listener registered now, on the main thread. */
    private void post(final int event, final File file) {
        final List<DownloadListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners.values());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : targets) {
                    if (event == START) {
                        l.onStart(progress);
                    } else if (event == PROGRESS) {
                        l.onProgress(progress);
                    } else if (event == ERROR) {
                        l.onError(progress);
                    } else if (event == FINISH) {
                        l.onFinish(file, progress);
                    } else {
                        l.onRemove(progress);
                    }
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** The app's external files Downloads folder, else its cache folder. */
    private static File downloadFolder() {
        Context context = null;
        try {
            // The app has no init call, so the running Application is looked up.
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
            // Not inside an app process.
        }
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"), "Downloads");
        }
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return folder != null ? folder : context.getCacheDir();
    }
}
