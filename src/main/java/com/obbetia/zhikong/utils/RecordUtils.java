/*
 * Lists the folder, sorts it by modification time with the newest first, then keeps the files
 * whose time falls in the range, each with its absolute path and its day as yyyy-MM-dd.
 */
package com.obbetia.zhikong.utils;

import android.os.Environment;

import com.sky.lib.jwcamera.bean.CameraRecordBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 手机上录下的摄像机视频: 录像目录 screenshot/record 下, 修改时间在 [start, end) 内的文件, 新的在前
 */
public class RecordUtils {

    public static ArrayList<CameraRecordBean> getLocalRecords(Date start, Date end) {
        ArrayList<CameraRecordBean> records = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "screenshot/record").listFiles();
        // A missing or unreadable folder gives null from listFiles, and an empty list is returned.
        if (files == null) {
            return records;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (File file : files) {
            // Start is inclusive and end exclusive, so ranges bounded by consecutive midnights
            // never list a file twice; folders are skipped.
            if (file.isFile() && file.lastModified() >= start.getTime() && file.lastModified() < end.getTime()) {
                CameraRecordBean record = new CameraRecordBean();
                record.setFileName(file.getAbsolutePath());
                record.setCreateTime(day.format(new Date(file.lastModified())));
                records.add(record);
            }
        }
        return records;
    }
}
