/*
 * Checks a member list, given as a File or by file name, into a MemberListUploadResult, and loads
 * MemberTO entries from such a result. Each step can throw NotFoundException as well as I/O
 * errors.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public interface MembersImportService {

	public abstract MemberListUploadResult checkMemberlist(File file) throws IOException, NotFoundException;

	public abstract MemberListUploadResult checkMemberlist(String fileName) throws IOException, NotFoundException;

	public abstract List<MemberTO> loadMembers(MemberListUploadResult result)
			throws UnsupportedEncodingException, FileNotFoundException,
			IOException, NotFoundException;

}
