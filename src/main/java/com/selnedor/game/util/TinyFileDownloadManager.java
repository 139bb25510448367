/*
 * Downloads files with AsyncHttpFileRequest into a uniquely named temporary file, renames it to
 * the target on success, and reports the outcome to native code. enqueueDownload returns a cookie
 * derived from the local file name, or 0 when nothing was started, and records the caller's
 * ExecThreadType in m_request_args_map under that cookie. Each listener callback removes that
 * entry to choose where the native callback runs: the UI thread, the GL surface, or the callback's
 * own thread. onPause and onResume do nothing.
 */
package com.selnedor.game.util;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class TinyFileDownloadManager extends FileDownloadManagerBase {

    /**
     * Makes temporary names unique across calls; successive downloads to x.dat use x.dat.1.tmp,
     * then x.dat.2.tmp. Being atomic keeps names distinct when calls overlap.
     */
    private AtomicInteger tmp_fname_id = new AtomicInteger(1);

    public TinyFileDownloadManager(GameActivityBaseCore activity){
        super(activity);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public long enqueueDownload(String a_url, final String a_local_fname, ExecThreadType a_ett) {

        Log.d("Debugdownload", "enqueueDownload \n" + a_url + " -> " + a_local_fname);

        long result = 0L;

        // Without the INTERNET permission, the method returns 0 and no callback ever fires for
        // this request.
        if(ContextCompat.checkSelfPermission(m_activity, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED)
            return result;

        // An empty URL or file name also returns 0, while a null one throws.
        if (!a_url.isEmpty() && !a_local_fname.isEmpty()) {
            File localFile = new File(a_local_fname);
            File parentDir = null;
            String parentPath = localFile.getParent();
            // Creates the target's parent directories so that both the temp file and the final
            // file can be written; the result of mkdirs is not checked.
            if (parentPath != null) {
                parentDir = new File(parentPath);
                parentDir.mkdirs();
            }

            AsyncHttpFileRequestParam request_params;
            // download into a temporary file next to the target, renamed on success
            String tmp_fname = a_local_fname + "." + tmp_fname_id.getAndIncrement() + ".tmp";
            File tmp_file = new File(tmp_fname);
            if (tmp_file.exists()) {
                tmp_file.delete();
            }

            // The cookie is the path's hashCode, so it can be negative. Two downloads to the same
            // path share a cookie, and the later one overwrites the earlier entry in
            // m_request_args_map.
            long cookie = a_local_fname.hashCode();

            result = cookie;
            AsyncHttpFileRequest async_task = new AsyncHttpFileRequest((int)cookie, new AsyncHttpFileRequest.Listener() {
                @Override
                public void onRequestSucceeded(final int cookie, final AsyncHttpFileRequestResult request_result) {
                    Log.d("Debugdownload", "downloading succeeded " + request_result.request_params.out);
                    ExecThreadType ett = ExecThreadType.ETT_DEFAULT;
                    // With no map entry, ETT_DEFAULT applies and the native callback runs directly
                    // on the listener's thread.
                    if (m_request_args_map.containsKey(cookie)) {
                        ett = m_request_args_map.remove(cookie);
                    }
                    Log.d("Debugdownload", "Callback is running on " + ett + " thread.");

                    Uri uri = null;
                    File file = null;
                    try {
                        // out holds the temp path; for a plain path with no scheme, getPath
                        // returns that path unchanged.
                        uri = Uri.parse(request_result.request_params.out);
                        file = new File(uri.getPath());
                    } catch(Exception err) {
                        if (err.getMessage() != null)
                            err.getMessage();
                    }
                    if (file != null) {
                        try {
                            // Any ".old" sibling of the target is deleted on success; nothing
                            // shown here creates one.
                            File old_file = new File(a_local_fname + ".old");
                            if (old_file.exists()) {
                                old_file.delete();
                            }
                        } catch(Exception err) {
                            if (err.getMessage() != null)
                                err.getMessage();
                        }

                        File new_file = null;
                        try {
                            // Any existing target is deleted before the rename. renameTo's result
                            // is ignored, so fexists only reports whether a file exists at the
                            // target afterwards.
                            new_file = new File(a_local_fname);
                            if (new_file.exists()) {
                                new_file.delete();
                            }
                            file.renameTo(new_file);
                        } catch (Throwable err) {
                            err.getMessage();
                        }

                        boolean fexists = (new_file != null && new_file.exists());
                        Log.d("Debugdownload", "File is " + (fexists ? "ready" : "NOT ready") + " " + a_local_fname);
                        // The success callback fires whenever the temp path could be parsed, even
                        // if the rename left no file at the target. The status is passed as its
                        // enum ordinal.
                        switch (ett)
                        {
                            case ETT_UI_THREAD:
                                m_activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        nativeOnOneDownloadSucceeded(cookie, request_result.request_params.in, a_local_fname, request_result.status.ordinal());
                                    }
                                });
                                break;
                            case ETT_GL_THREAD:
                                m_activity.runOnGlSurface(new Runnable() {
                                    public void run() {
                                        nativeOnOneDownloadSucceeded(cookie, request_result.request_params.in, a_local_fname, request_result.status.ordinal());
                                    }
                                });
                                break;
                            default:
                                nativeOnOneDownloadSucceeded(cookie, request_result.request_params.in, a_local_fname, request_result.status.ordinal());
                                break;
                        }
                    }

                }
                @Override
                public void onRequestFailed(final int cookie, final AsyncHttpFileRequestResult request_result) {
                    ExecThreadType ett = ExecThreadType.ETT_DEFAULT;
                    if (m_request_args_map.containsKey(cookie)) {
                        ett = m_request_args_map.remove(cookie);
                    }
                    Log.d("Debugdownload", "Callback is running on " + ett + " thread.");
                    File file = null;
                    try {
                        Uri uri = Uri.parse(request_result.request_params.out);
                        file = new File(uri.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch(Exception err) {
                        if (err.getMessage() != null)
                            err.getMessage();
                    }

                    // file stays null only when parsing the temp path threw; in that case native
                    // code gets no failure callback.
                    if (file != null) {
                        Log.d("Debugdownload", "downloading failed " + a_local_fname);
                        switch(ett)
                        {
                            case ETT_UI_THREAD:
                                m_activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        nativeOnOneDownloadFailed(cookie, request_result.request_params.in, a_local_fname, request_result.status.ordinal());
                                    }
                                });
                                break;
                            case ETT_GL_THREAD:
                                m_activity.runOnGlSurface(new Runnable() {
                                    public void run() {
                                        nativeOnOneDownloadFailed(cookie, request_result.request_params.in, a_local_fname, request_result.status.ordinal());
                                    }
                                });
                                break;
                            default:
                                nativeOnOneDownloadFailed(cookie, request_result.request_params.in, a_local_fname, request_result.status.ordinal());
                                break;
                        }
                    }
                }
            });

            request_params = new AsyncHttpFileRequestParam(a_url, tmp_fname);
            async_task.execute(request_params);
            m_request_args_map.put((int)cookie, a_ett);

            Log.d("Debugdownload", "start downloading " + Uri.parse(a_url).toString());
        }
        return result;
    }
}
