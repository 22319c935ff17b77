// Stand-in for the application server's config repository API: a document together with its content.
package com.ibm.websphere.management.repository;

import java.io.InputStream;

public class DocumentContentSource {

    private final Document document;
    private final RepositoryInputStream source;

    public DocumentContentSource(Document document, RepositoryInputStream source) {
        this.document = document;
        this.source = source;
    }

    public Document getDocument() {
        return document;
    }

    public InputStream getSource() {
        return source;
    }
}
