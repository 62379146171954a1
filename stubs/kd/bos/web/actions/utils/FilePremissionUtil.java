// Stand-in for the host platform, written from this project's calls.
package kd.bos.web.actions.utils;

import java.util.List;
import java.util.Map;

public class FilePremissionUtil {

    /** The stand-in has no permission model: every user may download. */
    public static boolean hasEntityPermission(List<Map<String, Object>> refEntityList) {
        return true;
    }

    public static String genNoPermissionTips(String entityNum, String permItem) {
        return "无“" + entityNum + "”的附件下载权限（" + permItem + "）。";
    }
}
