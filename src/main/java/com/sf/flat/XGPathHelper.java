/*
 * Resolves the downloaded page directory as files/home/ plus GameID, and the file URL of its
 * index.html. GameID must be set before either method is used.
 */
package com.sf.flat;

import java.io.File;

public class XGPathHelper {
    public static int GameID;

    static File getHomeDir() {
        return new File(MainActivity.getMainActivity().getFilesDir(), "home/" + GameID);
    }

    public static String getHomePath(String def, boolean checkExists) {
        File index = new File(getHomeDir(), "index.html");
        // Returns the file URL when checkExists is false or index.html exists. Otherwise it
        // returns def.
        return !checkExists || index.exists() ? "file://" + index.getPath() : def;
    }
}
