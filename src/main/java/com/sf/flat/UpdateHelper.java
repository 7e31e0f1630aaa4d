/*
 * Downloads URLs into local files, and fetches an install package on a worker thread. When that
 * succeeds, it opens the system installer on the package through a FileProvider URI on the main
 * thread. The singleton keeps no state. The package path is update.apk in the main activity's
 * external files directory.
 */
package com.sf.flat;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateHelper {
    private static final UpdateHelper instance = new UpdateHelper();

    public static UpdateHelper get() {
        return instance;
    }

    public String getAppPath() {
        return new File(MainActivity.getMainActivity().getExternalFilesDir(null), "update.apk").getPath();
    }

    /**
     * Creates parent directories first. Any status other than 200 throws IOException, naming the
     * code and URL, before the file is opened. Both streams close even when copying fails, which
     * can leave a partial file.
     */
    public void download(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB chunks until read reports end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public void downloadApk(String url) {
        File file = new File(getAppPath());
        // A failed download is only logged, and no install is started.
        new Thread(() -> {
            try {
                download(url, file);
                UIKit.post(() -> sendInstallApkAction(file));
            } catch (IOException e) {
                LogHelper.e("UpdateHelper", "downloadApk: " + e.getMessage());
            }
        }).start();
    }

    public void sendInstallApkAction(File file) {
        MainActivity activity = MainActivity.getMainActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider", which must match a provider this
        // app declares. The read grant lets the installer open the file.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
