// Stand-in for the host platform, written from this project's calls.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService ATTACHMENT_SERVICE = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_SERVICE;
    }
}
