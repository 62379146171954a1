// Stand-in for the host platform, written from this project's calls.
package kd.bos.attachment.util;

import java.io.File;

public class FileSecurityUtil {

    /** Deletes the file if there is one; never throws. */
    public static void safeDeleteFile(File file) {
        if (file != null && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
