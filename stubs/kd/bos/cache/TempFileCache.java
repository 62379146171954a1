// Stand-in for the host platform, written from this project's calls.
package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import kd.bos.form.control.UrlUtil;

/** Keeps files in a temp folder under a fresh id; the timeout (seconds) is not enforced. */
public class TempFileCache {
    private final Path dir = Path.of(System.getProperty("java.io.tmpdir"), "tempfilecache");

    /** Saves the stream and returns "tempfile/download.do?id=<id>&name=<name>". */
    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        String id = UUID.randomUUID().toString();
        try {
            Files.createDirectories(dir);
            Files.copy(in, dir.resolve(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "tempfile/download.do?id=" + id + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    /** The file saved under the url's id. */
    public File getFile(String url) {
        return dir.resolve(UrlUtil.getParam(url, "id")).toFile();
    }
}
