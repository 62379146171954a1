// Stand-in for the host platform, written from this project's calls.
package kd.bos.form.events;

public class BeforeExportFileEvent {
    private String fileName;

    public BeforeExportFileEvent(String fileName) { this.fileName = fileName; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
