// Stand-in for the host platform, written from this project's calls.
package kd.bos.cache;

/** High-availability options of a distributed cache; the stand-in keeps everything in memory. */
public record DistributeCacheHAPolicy(boolean failover, boolean keepLocal) {
}
