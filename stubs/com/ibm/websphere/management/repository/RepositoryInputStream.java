// Stand-in for the application server's config repository API: the content of a document, read into memory.
package com.ibm.websphere.management.repository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RepositoryInputStream extends ByteArrayInputStream {

    public RepositoryInputStream(File file) throws IOException {
        super(Files.readAllBytes(file.toPath()));
    }
}
