// Stand-in for the host platform, written from this project's calls.
package kd.bos.svc.attachment.dto;

/** One file to put in a batch download zip; a bean so it travels as JSON. */
public class BatchDownloadAttDto {
    private String fileName;
    private String url;
    private long fileSize;
    private String billPkId;
    private String billNumber;

    /** Folder of the file in the zip: the bill number. */
    public String getDirName() {
        return billNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getBillPkId() {
        return billPkId;
    }

    public void setBillPkId(String billPkId) {
        this.billPkId = billPkId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }
}
