/*
 * Reports whether a marker file named sf_own_phone exists at the root of external storage.
 */
package com.sf.script;

import android.os.Environment;

import java.io.File;

public class EVHelper {
    public static boolean isSFOwnPhone() {
        return new File(Environment.getExternalStorageDirectory(), "sf_own_phone").exists();
    }
}
