// Stand-in for the host platform, written from this project's calls.
package kd.bos.attachment.util;

public class AttachExceptionHandler {

    /** True when the error's message says a permission is missing. */
    public static boolean noPermissionException(Exception e) {
        String msg = String.valueOf(e.getMessage()).toLowerCase();
        return msg.contains("权限") || msg.contains("permission");
    }
}
