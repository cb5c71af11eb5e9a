package com.p2p.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the P2P camera SDK's snapshot helper. Snapshots are
 * &lt;external storage&gt;/screenshot/&lt;camera id&gt;_&lt;time&gt;.jpg (written by
 * BaseMonitorActivity.captureScreen); a camera's cached head picture is
 * screenshot/tempHead/&lt;P2pGlobals.contactId&gt;/&lt;camera id&gt;.jpg.
 */
public class ScreenshotUtils {

    private static File screenshotDir() {
        return new File(Environment.getExternalStorageDirectory(), "screenshot");
    }

    /**
     * The paths of the camera's snapshots, newest first, at most max of them.
     */
    public static List<String> getScreenshotList(String contactId, int max) {
        List<String> names = new ArrayList<>();
        String[] files = screenshotDir().list();
        if (files != null) {
            for (String name : files) {
                if (name.startsWith(contactId + "_") && name.endsWith(".jpg")) {
                    names.add(name);
                }
            }
        }
        // the times in the names are milliseconds of the same length, so text order is time order
        Collections.sort(names, Collections.<String>reverseOrder());
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            if (paths.size() >= max) {
                break;
            }
            paths.add(new File(screenshotDir(), name).getAbsolutePath());
        }
        return paths;
    }

    /**
     * Copies the snapshot to the camera's cached head picture.
     */
    public static void handleScreenshot(String path) {
        File shot = new File(path);
        String name = shot.getName();
        int end = name.lastIndexOf('_');
        if (end <= 0) {
            return;
        }
        String contactId = name.substring(0, end);
        File dir = new File(screenshotDir(), "tempHead/" + P2pGlobals.contactId);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            copy(shot, new File(dir, contactId + ".jpg"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
