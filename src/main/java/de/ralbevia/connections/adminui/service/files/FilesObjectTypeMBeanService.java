/*
 * Declares object-type management: ordered, paged browsing that returns one map per type. It also
 * covers exporting a type to a file path, importing one from a file path and deleting a type by
 * id.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.List;

public interface FilesObjectTypeMBeanService extends AbstractJMXService {

    public List<HashMap<String, Object>> browseTypes(String orderBy, String sortOrder, int jtPageSize, int jtStartIndex);

    public void exportType(String typeId, String filePath);

    public void importType(String filePath);

    public void deleteType(String typeId);

}
