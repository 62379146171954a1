// Stand-in for the platform's kd.tmc.fbp library, written from this project's calls.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;

public class TmcOrgDataHelper {

    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }

    /** The stand-in has no permission model: the orgs of the request context. */
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return RequestContext.get().getOrgs();
    }
}
