// Stand-in for the host platform, written from this project's calls.
package kd.bos.web;

public class DispatchServiceHelper {

    /** Knows only the public system parameters, read from the JVM system properties. */
    public static Object invokeBOSService(String service, String method, Object... args) {
        if ("SystemParamService".equals(service) && "loadPublicParameterFromCache".equals(method)) {
            return System.getProperty(String.valueOf(args[0]));
        }
        throw new UnsupportedOperationException(service + "." + method);
    }
}
