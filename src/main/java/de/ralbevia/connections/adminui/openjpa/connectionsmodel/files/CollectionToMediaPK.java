/*
 * Holds the two string parts of a composite key, a collection id and a media id, with value-based
 * equals and hashCode so two instances carrying the same pair behave as one key in hash-based
 * collections.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

public class CollectionToMediaPK {
    
    private String collectionId;
    private String mediaId;
    
    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String groupId) {
        this.collectionId = groupId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String libraryId) {
        this.mediaId = libraryId;
    }

    @Override
    public int hashCode() {
        // Null parts count as 0 and the hashes are summed, so swapping values, e.g. collection a
        // with media b versus collection b with media a, gives the same hash while equals still
        // tells them apart.
        return (mediaId == null ? 0 : mediaId.hashCode()) + (collectionId == null ? 0 : collectionId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof CollectionToMediaPK)) {
            return false;
        }
        
        CollectionToMediaPK pk = (CollectionToMediaPK) obj;
        
        // Two null ids compare as equal; a null against a non-null id does not.
        if ((collectionId == null && pk.getCollectionId() != null) 
                || (collectionId != null && !collectionId.equals(pk.getCollectionId()))) {
            return false;
        }
        
        if ((mediaId == null && pk.mediaId != null) 
                || (mediaId != null && !mediaId.equals(pk.mediaId))) {
            return false;
        }
        
        return true;
    }
    
}
