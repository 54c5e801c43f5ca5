/*
 * Downloads one APK over HTTP in the background, shows percentage progress in a modal dialog, and
 * then hands the saved file to the system package installer. onPreExecute builds the dialog.
 * doInBackground streams the response to a fixed path under the app's external files directory and
 * publishes progress. onPostExecute opens the file and closes the dialog. The Activity is held
 * only weakly, so each step checks it and does nothing if it is gone. The file field is the only
 * handoff from the background step to the UI step: it is non-null only if the download created the
 * file and ended without an IOException.
 */
package com.jalbenex.realbird.ireader.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.realbird.ireader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAPK extends AsyncTask<String, Integer, String> {

    private ProgressDialog dialog;
    /**
     * Held weakly so that a running download does not keep a finished Activity alive; every use
     * goes through get() and a null check.
     */
    private WeakReference<Activity> reference;
    private File file;

    public DownloadAPK(Activity context) {
        reference = new WeakReference<Activity>(context);
    }

    @Override
    protected void onPreExecute() {
        Activity activity = reference.get();
        if (activity == null) return;

        dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.alert_tips_common);
        dialog.setMessage(activity.getString(R.string.alert_downloading));
        dialog.setIndeterminate(false);
        // Progress is published as a 0 to 100 percentage, so the bar's maximum is 100.
        dialog.setMax(100);
        // The user cannot dismiss the dialog; it closes only in onPostExecute.
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            // params[0] is the download URL; any further arguments are ignored.
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            // This comes from the response headers and is -1 when the server sends no length,
            // which turns off progress below.
            int contentSize = conn.getContentLength();
            bis = new BufferedInputStream(conn.getInputStream());
            // Checked after the connection is opened. If the Activity is gone, the stream is still
            // closed in finally and file stays null, so nothing is installed.
            Context context = reference.get();
            if (context == null) return null;
            // The path is the same every time, so each download overwrites the previous APK;
            // FileOutputStream truncates an existing file.
            String ROOT_DIR = context.getExternalFilesDir(null) + "/realbird";
            file = new File(ROOT_DIR + "/realbird.apk");
            if (!file.exists()) {
                FileUtils.ensureDirectory(file.getParent());
                file.createNewFile();
            }
            long currentSize = 0;
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = bis.read(buffer)) != -1){
                currentSize += len;
                // content length is unknown (-1) or zero for some responses
                if (contentSize > 0) {
                    // Worked example: 1,024,000 of 4,096,000 bytes gives 1,024,000*100/4,096,000 =
                    // 25. currentSize is a long, so the multiply does not overflow int for files
                    // above about 21 MB.
                    publishProgress((int) (currentSize * 100 / contentSize));
                }
                fos.write(buffer, 0, len);
                fos.flush();
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // a failed or cut download is not handed to the installer
            file = null;
        } finally {
            try {
                if (bis != null) bis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null) dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // openFile runs before dismiss. A null file, from a failed download or a missing Activity,
        // just skips the installer.
        openFile(file);
        if (dialog != null) dialog.dismiss();
    }

    private void openFile(File file) {
        Activity activity = reference.get();
        if (activity == null) return;

        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(activity, "com.jalbenex.realbird.ireader.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);
        }
    }

}
