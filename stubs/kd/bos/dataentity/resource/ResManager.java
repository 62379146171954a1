// Stand-in for the host platform, written from this project's calls.
package kd.bos.dataentity.resource;

/**
 * Gives the text itself; the stand-in has no translations.
 */
public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        return text;
    }
}
