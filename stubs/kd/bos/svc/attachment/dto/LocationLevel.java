// Stand-in for the host platform, written from this project's calls.
package kd.bos.svc.attachment.dto;

public enum LocationLevel {
    HEAD, ENTRY, SUBENTRY
}
