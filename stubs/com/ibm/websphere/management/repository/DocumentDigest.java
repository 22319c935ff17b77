// Stand-in for the application server's config repository API: the digest identifying one version of a document.
package com.ibm.websphere.management.repository;

import java.io.Serializable;
import java.util.Arrays;

public class DocumentDigest implements Serializable {

    private final byte[] digest;

    public DocumentDigest(byte[] digest) {
        this.digest = digest.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentDigest && Arrays.equals(digest, ((DocumentDigest) o).digest);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(digest);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
