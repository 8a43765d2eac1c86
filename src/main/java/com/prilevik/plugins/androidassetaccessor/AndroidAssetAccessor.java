/*
 * Reads files bundled with a Unity Android app, either from the APK's assets or from the main
 * expansion (OBB) zip, and returns an existence flag or the whole file as a byte array. Two static
 * caches, the expansion zip handle and the AssetManager, are filled lazily from
 * UnityPlayer.currentActivity on the first call that needs them, so a Unity activity must exist by
 * then. Every public method is synchronized on the class, so cache filling and reads never
 * overlap. An IOException is turned into false or null instead of being thrown.
 */
package com.prilevik.plugins.androidassetaccessor;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidAssetAccessor {
    /**
     * Left null when opening the expansion file fails, so the next call that needs it tries again.
     */
    private static ZipResourceFile cachedResourceFile = null;
    private static AssetManager cachedAssetManager = null;

    static final int bufferSize = 4096;

    /**
     * Takes ownership of the stream and reads it to the end in 4096-byte chunks, e.g. a 10000-byte
     * asset arrives as reads of 4096, 4096 and 1808 bytes before -1 ends the loop. The stream is
     * closed even when a read fails.
     */
    private static byte[] ReadInputStreamAsArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] byteBuffer = new byte[bufferSize];

        int readSize;

        try {
            while ((readSize = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                outputStream.write(byteBuffer, 0, readSize);
            }
        } finally {
            inputStream.close();
        }

        byte[] buffer = outputStream.toByteArray();
        outputStream.close();

        return buffer;
    }

    private static void CacheZipResourceFile() {
        try {
            if (cachedResourceFile == null) {
                Activity unityActivity = UnityPlayer.currentActivity;
                PackageManager packageManager = unityActivity.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(unityActivity.getPackageName(), 0);
                // The app's own versionCode is used as the main expansion version, and the third
                // argument 0 asks for no patch file.
                int obbVersionCode = packageInfo.versionCode;
                cachedResourceFile = APKExpansionSupport.getAPKExpansionZipFile(unityActivity, obbVersionCode, 0);
            }
        }
        catch (IOException | PackageManager.NameNotFoundException e) {
            // Resetting to null lets a later call retry opening the expansion file.
            cachedResourceFile = null;
        }
    }
    
    private static void CacheAssetManager() {
       if (cachedAssetManager == null) {
           Activity unityActivity = UnityPlayer.currentActivity;
           cachedAssetManager = unityActivity.getAssets();
       }
    }

    synchronized public static boolean CheckFileExistsObb(String path) {
        CacheZipResourceFile();

        boolean isExist = false;

        // The descriptor is only a presence test: null means the path is not in the expansion zip
        // (or there is no expansion zip), otherwise it is closed at once.
        AssetFileDescriptor assetFileDescriptor = cachedResourceFile == null ? null : cachedResourceFile.getAssetFileDescriptor(path);

        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
                isExist = true;
            } catch (IOException e) {
                isExist = false;
            }
        }

        return isExist;
    }
    
    synchronized public static boolean CheckFileExistsJar(String path) {
       CacheAssetManager();
       
       boolean isExist = false;
       
       try {
           // Existence is tested by opening a file descriptor; any IOException, including one for
           // a missing path, makes the result false.
           AssetFileDescriptor fDescriptor = cachedAssetManager.openFd(path);
           fDescriptor.close();
           
           isExist = true;
       }
       catch (IOException e) {
           isExist = false;
       }

       return isExist;
    }

    synchronized public static byte[] ReadAssetFromObb(String path) {
        CacheZipResourceFile();

        byte[] assetByteArray = null;
        try {
            // No expansion zip, or no such path in it, gives null.
            InputStream inputStream = cachedResourceFile == null ? null : cachedResourceFile.getInputStream(path);
            assetByteArray = inputStream == null ? null : ReadInputStreamAsArray(inputStream);
        }
        catch(IOException e) {
            assetByteArray = null;
        }

        return assetByteArray;
    }
    
    synchronized public static byte[] ReadAssetFromJar(String path) {
       CacheAssetManager();
   
       byte[] assetByteArray = null;

       try {
           // ACCESS_BUFFER hints that the whole asset will be read into memory at once.
           InputStream inputStream = cachedAssetManager.open(path, AssetManager.ACCESS_BUFFER);
           assetByteArray = ReadInputStreamAsArray(inputStream);
       }
       catch(IOException e) {
           assetByteArray = null;
       }
   
       return assetByteArray;
    } 
}
