/*
 * Keeps a small JSON config in a file on external storage, one file per app id, with setters and
 * getters for the bound guest uid. Setters take the current JSON from acquireConfigJson, change
 * one key and rewrite the whole file through writeToFile. Getters only go through
 * acquireConfigJson. The raw text is cached in sConfigInfo after the first read or any write, so
 * later reads parse the cache and leave the file alone.
 */
package com.netease.npsdk.sh.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储所有应用配置
 * 例如 绑定的游客uid
 */
public class AppConfig {
    private static final String APPCONFIG_FILE_NAME = "config.dat";
    private static final String CACHE_FILE_DIR = ".Android/data/npsdk/";
    /**
     * Raw JSON text last read or written; null means the file has not been read yet, and
     * writeToFile sets it to an empty string when a write fails.
     */
    private static String sConfigInfo;

    public static void setBoundGuestUid(Context context, long uid) {
        // This is a read-modify-write, so every other key already in the config is kept when the
        // whole object is written back.
        JSONObject jsonObject = acquireConfigJson(context);
        try {
            jsonObject.put("boundGuestUid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeToFile(context, jsonObject.toString());
    }

    public static long getBoundGuestUid(Context context) {
        JSONObject jsonObject = acquireConfigJson(context);
        // Gives -1 when the key is absent or the config could not be read or parsed.
        long uid = jsonObject.optLong("boundGuestUid", -1);
        LogHelper.log("file boundGuestUid " + uid);
        return uid;
    }

    /**
     * Each call parses a new JSONObject, so a caller can change the returned object without
     * touching the cached text until it passes that text to writeToFile.
     */
    public static JSONObject acquireConfigJson(Context context) {
        JSONObject cfgJson;
        try {
            if (sConfigInfo == null) {
                String cfgString = readConfigInfo(context);
                if (!TextUtils.isEmpty(cfgString)) {
                    cfgJson = new JSONObject(cfgString);
                    sConfigInfo = cfgString;
                } else {
                    // empty or missing content fails to parse and falls back to an empty object below
                    cfgJson = new JSONObject(cfgString);
                    sConfigInfo = cfgString;
                }
            } else {
                // After a failed write the cache holds an empty string, which fails to parse here,
                // so callers get an empty object and the file is not read again.
                cfgJson = new JSONObject(sConfigInfo);
            }

        } catch (Exception e) {
            cfgJson = new JSONObject();
        }
        return cfgJson;
    }

    public static String readConfigInfo(Context context) {
        File f = getConfigFile();
        String res = null;
        StringBuffer strBuffer = new StringBuffer();
        // Returns null if the file is missing or cannot be read; otherwise it returns the whole
        // file decoded as UTF-8, read one char at a time.
        try {
            FileInputStream fin = new FileInputStream(f);
            InputStreamReader ins = new InputStreamReader(fin, "UTF-8");
            Reader in = new BufferedReader(ins);
            try {
                int ch;
                while ((ch = in.read()) > -1) {
                    strBuffer.append((char) ch);
                }
            } finally {
                in.close();
            }
            res = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void writeToFile(Context context, String configInfo) {
        File f = getConfigFile();
        LogHelper.log("config writeToFile+++++++++" + f.getPath());
        try {
            FileOutputStream fout = new FileOutputStream(f);
            Writer opw = new OutputStreamWriter(fout, "UTF-8");
            try {
                opw.write(configInfo);
                // The cache is updated only after write returns without throwing.
                sConfigInfo = configInfo;
            } finally {
                opw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sConfigInfo = "";
        }
    }

    private static File getConfigFile() {
        // The path is <external storage>/.Android/data/npsdk/<id>/<id>config.dat, where <id> is
        // IUtils.getMiddleAppid(), so the id is both the folder name and the file-name prefix.
        File configDir = new File(
                Environment.getExternalStorageDirectory(),
                CACHE_FILE_DIR + IUtils.getMiddleAppid());
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return new File(configDir, IUtils.getMiddleAppid() + APPCONFIG_FILE_NAME);
    }
}
