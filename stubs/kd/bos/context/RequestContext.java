// Stand-in for the host platform, written from this project's calls.
package kd.bos.context;

import java.util.List;

/**
 * The signed-in user and current org, set from the data file's "@context".
 */
public class RequestContext {
    private static RequestContext current = new RequestContext(0L, 0L, List.of());
    private final long userId;
    private final long orgId;
    private final List<Long> orgs;

    private RequestContext(long userId, long orgId, List<Long> orgs) {
        this.userId = userId;
        this.orgId = orgId;
        this.orgs = orgs;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(long userId, long orgId, List<Long> orgs) {
        current = new RequestContext(userId, orgId, orgs);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    /**
     * The orgs the user may see.
     */
    public List<Long> getOrgs() {
        return orgs;
    }
}
