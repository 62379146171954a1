// Stand-in for the host platform, written from this project's calls.
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

/** In-memory map; the timeout (seconds) is not enforced. */
public class DistributeSessionlessCache extends ConcurrentHashMap<String, String> {

    public void put(String key, String value, int timeoutSeconds) {
        put(key, value);
    }
}
