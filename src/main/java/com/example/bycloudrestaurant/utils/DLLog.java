/*
 * Appends one timestamped line per call to a file for the current day, opening and closing the
 * file each time.
 */
package com.example.bycloudrestaurant.utils;

import com.example.bycloudrestaurant.application.ByCloundApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 写入本地文件的日志：每天一个文件，在应用的 files/log 目录下。
 */
public class DLLog {

    /**
     * synchronized keeps concurrent calls from interleaving lines; a write failure is only logged
     * to logcat and never thrown.
     */
    public static synchronized void i(String tag, String msg) {
        File dir = new File(ByCloundApplication.getInstance().getFilesDir(), "log");
        dir.mkdirs();
        // The name comes from the yyyyMMdd pattern, so the first write after midnight starts a new
        // file.
        File file = new File(dir, DateUtils.getTimeStamp("yyyyMMdd") + ".txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "utf-8")) {
            writer.write(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss") + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            LogUtils.e("DLLog 写入失败: " + e.getMessage());
        }
    }
}
