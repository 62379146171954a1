// Stand-in for the host platform, written from this project's calls.
package kd.bos.svc.attachment.dto;

public class QueryRange {
    private final String entryName;
    private final LocationLevel locationLevel;

    public QueryRange(String entryName, LocationLevel locationLevel) {
        this.entryName = entryName;
        this.locationLevel = locationLevel;
    }

    public String getEntryName() {
        return entryName;
    }

    public LocationLevel getLocationLevel() {
        return locationLevel;
    }
}
