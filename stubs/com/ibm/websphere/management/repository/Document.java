// Stand-in for the application server's config repository API: a document path with the digest of the version it replaces.
package com.ibm.websphere.management.repository;

import java.io.Serializable;

public class Document implements Serializable {

    private final String uri;
    private final DocumentDigest digest;
    private boolean overwrite;

    public Document(String uri, DocumentDigest digest) {
        this.uri = uri;
        this.digest = digest;
    }

    public String getURI() {
        return uri;
    }

    public DocumentDigest getDigest() {
        return digest;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
