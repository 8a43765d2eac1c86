/*
 * Stand-in for the Play expansion-file zip library: opens the app's expansion zip(s) from its OBB
 * folder, main.<version>.<package>.obb and, when patchVersion is non-zero, patch.<version>.<package>.obb
 * (whose entries override the main file's).
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        File obbDir = ctx.getObbDir();
        String packageName = ctx.getPackageName();
        File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
        if (!main.isFile()) {
            throw new FileNotFoundException(main.getPath());
        }
        ZipResourceFile zip = new ZipResourceFile(main.getPath());
        if (patchVersion != 0) {
            File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) {
                zip.addPatchFile(patch.getPath());
            }
        }
        return zip;
    }
}
