/*
 * Maps one stored file row of table XCCFILESTORAGE in schema XCC. Each row holds the file's name,
 * length, created and modified values, backup flag and index, and its bytes in a LOB column. FS_PK
 * has no generator, so callers must give each new row its own key through setFs_pk before
 * persisting it.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.xcc;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name="XCCFILESTORAGE", schema="XCC")
public class XccFileStorage {

	
	@Id @Column(name="FS_PK")
	private long fs_pk;
	
	@Column(name="ISBACKUP")
	public byte isBackup = 0;

	@Column(name="CREATED")
	public long created = 0;
	
	@Column(name="LASTMODIFIED")
	public long lastmod;
	
	@Column(name="LENGTH")
	public long length;
	

	@Column(name="FILE_NAME")
	public String filename;
	
	@Column(name="BACKUPINDEX")
	public int backupindex;
	
	/**
	 * The whole file content is held in memory as one array, and getContent returns this same
	 * array rather than a copy.
	 */
	@Lob
	@Column(name="FILE_CONTENT")
	private byte[] content;
	
	

	
	public long getFs_pk() {
		return fs_pk;
	}
	public void setFs_pk(long fs_pk) {
		this.fs_pk = fs_pk;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	
	
}
