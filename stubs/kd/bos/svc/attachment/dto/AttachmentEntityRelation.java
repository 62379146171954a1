// Stand-in for the host platform, written from this project's calls.
package kd.bos.svc.attachment.dto;

/** One attachment field and where it sits: header, entry or subentry of the main entity. */
public class AttachmentEntityRelation {
    private final String attKey;
    private final String mainEntityKey;
    private final String entryEntityKey;
    private final String subEntryEntityKey;

    public AttachmentEntityRelation(String attKey, String mainEntityKey, String entryEntityKey,
            String entryEntityName, String subEntryEntityKey, String subEntryEntityName) {
        this.attKey = attKey;
        this.mainEntityKey = mainEntityKey;
        this.entryEntityKey = entryEntityKey;
        this.subEntryEntityKey = subEntryEntityKey;
    }

    public LocationLevel getAttLocationLevel() {
        return subEntryEntityKey != null ? LocationLevel.SUBENTRY
                : entryEntityKey != null ? LocationLevel.ENTRY : LocationLevel.HEAD;
    }

    public String getAttKey() {
        return attKey;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public String getSubEntryEntityKey() {
        return subEntryEntityKey;
    }
}
