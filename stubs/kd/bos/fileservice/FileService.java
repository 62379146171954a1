// Stand-in for the host platform, written from this project's calls.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileService {

    /**
     * Writes a zip of the request's folders to out, each file read from the local path its url
     * names. A name already in its folder gets " (2)", " (3)"... before its extension.
     */
    public void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        Set<String> names = new HashSet<>();
        for (BatchDownloadRequest.Dir dir : request.getDirs()) {
            for (BatchDownloadRequest.File file : dir.getFiles()) {
                String name = file.getName();
                int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
                for (int n = 2; !names.add(dir.getName() + "/" + name); n++) {
                    name = file.getName().substring(0, dot) + " (" + n + ")" + file.getName().substring(dot);
                }
                zip.putNextEntry(new ZipEntry(dir.getName() + "/" + name));
                Files.copy(Path.of(file.getUrl()), zip);
                zip.closeEntry();
            }
        }
        zip.finish();
    }
}
