package com.fenvetro.mobtr.api.io;

/**
 * The wire id of a class or enum constant and the first protocol version that may write it.
 */
class IdInfo {
    final int id;
    final int versionSince;

    IdInfo(int id, int versionSince) {
        this.id = id;
        this.versionSince = versionSince;
    }
}
