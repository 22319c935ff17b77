/*
 * Reads an uploaded member list file (UTF-8, a header line naming the columns, then one member per
 * line) and turns it into MemberTO objects. checkMemberlist parses the file only to count its
 * entries and records the file's absolute path in a MemberListUploadResult. loadMembers later
 * reopens the file from that path, resolves the entries against the profiles service in batches
 * and gives each found member a role. Both paths go through readMembersList, whose loadMemberTOs
 * flag decides whether the lookup happens, and through parseMemberlistHeader, which maps header
 * names to column positions and picks the separator.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.service.MembersImportService;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.Constants;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("membersImportService")
@Scope("singleton")
public class MembersImportServiceImpl implements MembersImportService
{
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Caps the number of entries per profiles lookup call; for example, 250 entries are looked up
	 * in three calls of 100, 100 and 50.
	 */
	private static final int BATCH_SIZE = 100; // number of GUIDs/E-Mails to search for in one call
	
	@Autowired
	private ProfilesModelService profilesModelService;

	/**
	 * Each separator is tested against the header in this order, and each match overwrites the
	 * earlier choice, so a header holding both a comma and a tab is split on tabs.
	 */
	private static final String[] COL_SEPARATORS = new String[]{",","\t"};

	/**
	 * Holds the column positions found in the header, with -1 where a column is absent, plus the
	 * separator used to split every data line; a null separator means each line is treated as one
	 * single column.
	 */
	private class MembersListColumns
	{
		int member_name = -1;
		int member_role = -1;
		int member_email = -1; // either the Email or ...
		int member_string = -1;// ... the full connections member String
		
		String col_separator = null; // , \t

		@Override
		public String toString()
		{
			return "Member: " + member_string + ", role: " + member_role + ", name: " + member_name
					+ ", email: " + member_email + ", separator: " + col_separator;
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public MemberListUploadResult checkMemberlist(File file) throws IOException, NotFoundException
	{
		// Parse only, with no profile lookup and no roles, so the count is one per data line,
		// including entries that loading would later skip.
		List members = readMembersList(file, false, null, null);
		
		MemberListUploadResult ret = new MemberListUploadResult();
		ret.setNumberMembers(members.size());
		// loadMembers reopens the file from this path, so the file must still exist when it is
		// called.
		ret.setUploadedFileUrl(file.getAbsolutePath());
		
		log.trace("leaving " + ret);
		return ret;
	}

	/**
	 * Returns the raw parsed MemberTOs when loadMemberTOs is false; otherwise it returns the
	 * profiles loaded for those entries, with roles attached. defaultRole and availableRoles are
	 * used only in the loading case.
	 */
	@SuppressWarnings("unchecked")
	private List readMembersList(File file, boolean loadMemberTOs, String defaultRole, List<String> availableRoles) 
			throws UnsupportedEncodingException, FileNotFoundException, IOException, NotFoundException
	{
		BufferedReader bRead = null;
		try {
			bRead = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		
			String line = bRead.readLine();
			if (line == null)
				throw new IOException("The member list is empty. Available column headers: " + Constants.COL_HEADERS);
			// Drops a leading UTF-8 byte order mark so that the first header name still matches.
			if (line.startsWith("\uFEFF"))
				line = line.substring(1);
			MembersListColumns cols = parseMemberlistHeader(line);
			
			// A full member string column takes priority over an email column when both are
			// present; its entries are then looked up by member ID, otherwise by lower-cased
			// email.
			boolean fullMember = (cols.member_string > -1);
			int columnToCheck = (fullMember  ?  cols.member_string  :  cols.member_email);
			
			if (columnToCheck == -1)
				throw new IOException("There must be a column with either the full member"
						+ " String or an email column. Available column headers: " + Constants.COL_HEADERS);
			
			// store the read members
			List<MemberTO> members = new ArrayList<MemberTO>(); 
			HashMap<String,MemberTO> membersMap = new HashMap<String,MemberTO>();
			
			while ((line = bRead.readLine()) != null)
			{
				String[] split = (null == cols.col_separator  ?  new String[]{line } 
					:  line.split(cols.col_separator));
				// The line number in the message is the count of entries read so far plus one, so
				// it counts data lines without the header.
				if (columnToCheck >= split.length) // Cols are counted starting from 0, so >= instead of > 
					throw new IOException("Line " + (members.size() + 1) + " does not have enough columns!");
		
				String emailFullMember = split[columnToCheck];
	
				MemberTO m = new MemberTO();
				
				if (! fullMember) {
					m.setEmail(emailFullMember);
					members.add(m);
				}
				else {
					// In this case the member ID parsed from the string becomes the lookup key
					// further down.
					m = MemberTO.getMemberTOFromString(emailFullMember);
					members.add(m);
				}
				
				if (loadMemberTOs)
				{

					String role = defaultRole;
					// Role, but only if there is the role column and the value is part of the available roles
					if (cols.member_role < split.length  &&  -1 < cols.member_role) {
						role = split[cols.member_role];
						// do not import role if it is not part of the available roles
						if (! availableRoles.contains(role))
							role = defaultRole;
					}
					m.setRole(role);
								
	
					// Keyed the same way as the lookup results at the matching step, with emails
					// lower-cased so that case differences in the file still match; a repeated
					// entry overwrites the role stored for the earlier one.
					membersMap.put(fullMember  ?  m.getMemberId()  :  m.getEmail().toLowerCase(), m);
				}
			}
			
			if (!loadMemberTOs) { // only the parsed entries are needed, no lookup
				log.trace("Leaving Strings " + members.size());
				return members;
			}
			
			List <MemberTO> memberTOs = new ArrayList <MemberTO>(); 

			int start = 0;

			while (start < members.size())
			{	
				List<String> part = new ArrayList<String>();
				// Collects at most BATCH_SIZE keys from index start onward; for example, start 200
				// with 250 entries gives keys 200 to 249.
				for (int i = start; i < members.size() && i < start + BATCH_SIZE; i++) {
					MemberTO m = members.get(i);
					part.add(fullMember  ?  m.getMemberId()  :  m.getEmail().toLowerCase());
				}

				List<MemberTO> loadedMembers = null;

				if (fullMember)
					loadedMembers = profilesModelService.getUsersFromGuids(part);
				else
					loadedMembers = profilesModelService.getUsersFromEmails(part);

				// Entries the lookup did not find are simply absent here, so the returned list can
				// be shorter than the file.
				for (MemberTO m : loadedMembers)
				{
					// Deleted profiles and, below, those with status technicalUser are left out of
					// the result.
					if (m.isDeleted()) { 
						log.trace("Do not import member " + m + " - is inactive.");
						continue;
					}
					
					if ("technicalUser".equals(m.getStatus())) {
						log.trace(m + " is a technical user. Does not get imported.");
						continue;
					}
					
					// Takes the role chosen while reading the file; if no entry matches the key,
					// the loaded member keeps whatever role the lookup set.
					MemberTO roleMember = membersMap.get(fullMember  ?  m.getMemberId()  :  m.getEmail().toLowerCase());
					if (roleMember != null) // when searching by email, not all members from the list are found in connections!
						m.setRole(roleMember.getRole());

					memberTOs.add(m);
				}
				
				start += BATCH_SIZE;
			}
			
			log.trace("leaving " + memberTOs.size());
			return memberTOs;
		}
		finally {
			// Closes the reader on every path, including the empty-file and missing-column
			// exceptions.
			if (bRead != null) bRead.close();
		}
	}

	/**
	 * Matches each header name case-insensitively against Constants.COL_HEADERS, and any unknown
	 * name aborts with NotFoundException. Position 0 there means the full member string, 1 email,
	 * 2 name and 3 role; a repeated header keeps the index of its last column.
	 */
	private MembersListColumns parseMemberlistHeader(String line) throws NotFoundException {
		MembersListColumns cols = new MembersListColumns();
		
		
		for (String separator : COL_SEPARATORS)
			if (line.contains(separator)) cols.col_separator = separator;

		String[] split = null;
		if (null == cols.col_separator)	split = new String[] {line};
		else	split = line.split(cols.col_separator + "");
		for (int i = 0; i < split.length; i++) {
			String col = split[i];
			int index = Constants.COL_HEADERS.indexOf(col.toLowerCase());
			if (-1 == index)
				throw new NotFoundException("a column called '" + col
						+ "'. Please only use following headers in the first line: " 
						+ Constants.COL_HEADERS);
			switch (index) {
				case 0: {
					cols.member_string = i;
					break;
				}
				case 3: {
					cols.member_role = i;
					break;
				}
				case 2: {
					cols.member_name = i;
					break;
				}
				case 1: {
					cols.member_email = i;
					break;
				}
				default: throw new NotFoundException("Column header '" + col 
						+ "' - could not be translated to MembersListColumns!");
			}
		}
		
		log.trace("leaving " + cols);
		return cols;
	}
	
	@Override
	public MemberListUploadResult checkMemberlist(String filepath) throws IOException, NotFoundException {
		return checkMemberlist(new File(filepath));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<MemberTO> loadMembers(MemberListUploadResult upload) 
			throws UnsupportedEncodingException, FileNotFoundException, IOException, NotFoundException {
		log.trace("entering(" + upload + ")");
		// Uses the path stored by checkMemberlist, passing the role chosen for the upload as the
		// default and the allowed roles as the filter.
		List <MemberTO> ret = readMembersList(new File(upload.getUploadedFileUrl()), true, upload.getChosenRole(),
				upload.getAvailableRoles());
		log.trace("leaving " + ret.size());
		return ret;
	}
}
