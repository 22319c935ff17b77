/*
 * Extends a member record with a fixed set of directory attributes plus a variable set of
 * extension values, and flattens the result into CSV columns. getHeaderForCSV and getObjectAsCSV
 * each append to the list produced by MemberTO and must stay aligned column for column: 33 fixed
 * columns in the same order, then one column per name in the shared extension list. The extension
 * names are static and set once through setPossibleExtensions, so every instance exports the same
 * column set; each instance keeps only its own extension values. Set the extension list before
 * exporting headers or rows, or the two can disagree in length.
 */
package de.ralbevia.connections.adminui.shared.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberAllPropertiesTO extends MemberTO {
	
	private static final long serialVersionUID = 9122308262127728371L;
	/**
	 * Shared by all instances; it fixes both which extension columns exist and their order in the
	 * header and in each row.
	 */
	private static List<String> possibleExtensions=new ArrayList<String>();
	/**
	 * Per-member values keyed by extension name; keys that are not in possibleExtensions are kept
	 * but never exported.
	 */
	private HashMap<String, String> extensions=new HashMap<String, String>();
	private String alternateLastName;	
	private String preferredFirstNAme;
	private String preferredLastName;
	private String type;
	private String isManager;
	private String groupwareEmail;
	private String jobResponsibilities;
	private String isoCountryCode;
	private String faxTelephoneNumber;
	private String ipTelephoneNumber;
	private String mobile;
	private String pager;
	private String telephoneNumber;
	private String workLocation;
	private String buildingIdentifier;
	private String departmentNumber;
	private String employeeType;
	private String floor;
	private String employeeNumber;
	private String pagerType;
	private String pagerId;
	private String pagerServiceProvider;
	private String physicalDeliveryOffice;
	private String preferredLanguage;
	private String shift;
	private String title;
	private String courtesyTitle;
	private String timezone;
	private String nativeLastName;
	private String nativeFirstName;
	private String blogUrl;
	private String freebusyUrl;
	private String calendarUrl;	

	/**
	 * Replaces the shared list by assigning the caller's list, so later changes the caller makes
	 * to that list also change the exported columns for every member.
	 */
	public static void setPossibleExtensions(List<String> extensions) {
		possibleExtensions = extensions;
	}

	/**
	 * A second call with the same key overwrites the earlier value.
	 */
	public void addExtension (String extensionKey, String extensionValue) {
		this.extensions.put(extensionKey, extensionValue);
	}
	
	/**
	 * Appends the 33 fixed header labels in alphabetical order, then the extension names in list
	 * order. The fixed labels must stay in the same positions as the values added in
	 * getObjectAsCSV, otherwise columns shift under the wrong header.
	 */
	public  List<String> getHeaderForCSV() {
		List<String>headers=super.getHeaderForCSV();

		headers.add("Alternate last name");
		headers.add("Blog URL");
		headers.add("Building Identifier");
		headers.add("Calendar URL");
		headers.add("Courtesy Title");
		headers.add("Department Number");
		headers.add("Employee Number");
		headers.add("Employee Type");
		headers.add("Fax-Telephone Number");		
		headers.add("Floor");
		headers.add("Freebusy URL");
		headers.add("Groupware Email");
		headers.add("IP Telephone Number");
		headers.add("Is Manager");
		headers.add("ISO Country Code");
		headers.add("Job Responsibilities");
		headers.add("Mobile");
		headers.add("Native First Name");
		headers.add("Native Last Name");		
		headers.add("Pager");
		headers.add("Pager ID");
		headers.add("Pager Service Provider");	
		headers.add("Pager Type");
		headers.add("Physical Delivery Office");
		headers.add("Preferred First Name");
		headers.add("Preferred Language");
		headers.add("Preferred Last Name");
		headers.add("Shift");
		headers.add("Telephone Number");
		headers.add("Timezone");
		headers.add("Title");
		headers.add("Type");		
		headers.add("Worklocation");	
		// Extension names become header labels verbatim, in the order of the shared list.
		headers.addAll(possibleExtensions);			
		
		return headers;
	}
	
	/**
	 * Builds one CSV row in the same column order as getHeaderForCSV. Fixed fields are appended
	 * exactly as stored, including null, while extension values are looked up by the shared names.
	 */
	public  List<String> getObjectAsCSV() {
		List<String>headers=super.getObjectAsCSV();

		headers.add(alternateLastName);
		headers.add(blogUrl);
		headers.add(buildingIdentifier);
		headers.add(calendarUrl);	
		headers.add(courtesyTitle);
		headers.add(departmentNumber);
		headers.add(employeeNumber);
		headers.add(employeeType);
		headers.add(faxTelephoneNumber);
		headers.add(floor);
		headers.add(freebusyUrl);
		headers.add(groupwareEmail);
		headers.add(ipTelephoneNumber);
		headers.add(isManager);
		headers.add(isoCountryCode);
		headers.add(jobResponsibilities);		
		headers.add(mobile);
		headers.add(nativeFirstName);
		headers.add(nativeLastName);
		headers.add(pager);
		headers.add(pagerId);		
		headers.add(pagerServiceProvider);
		headers.add(pagerType);
		headers.add(physicalDeliveryOffice);
		headers.add(preferredFirstNAme);
		headers.add(preferredLanguage);
		headers.add(preferredLastName);
		headers.add(shift);
		headers.add(telephoneNumber);
		headers.add(timezone);
		headers.add(title);
		headers.add(type);	
		headers.add(workLocation);
		// one column per known extension, empty if this member has no value for it
		for (String extension : possibleExtensions) {
			String ext = extensions.get(extension);
			if(ext == null) {
				headers.add("");
			} else {
				headers.add(ext);
			}
		}
		
		return headers;
	}
		
	/**
	 * Plain accessors; none of them validates or converts the value, so anything stored here is
	 * exported as-is by getObjectAsCSV.
	 */
	public String getPreferredFirstNAme() {
		return preferredFirstNAme;
	}
	public void setPreferredFirstNAme(String preferredFirstNAme) {
		this.preferredFirstNAme = preferredFirstNAme;
	}
	public String getPreferredLastName() {
		return preferredLastName;
	}
	public void setPreferredLastName(String preferredLastName) {
		this.preferredLastName = preferredLastName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIsManager() {
		return isManager;
	}
	public void setIsManager(String isManager) {
		this.isManager = isManager;
	}
	public String getGroupwareEmail() {
		return groupwareEmail;
	}
	public void setGroupwareEmail(String groupwareEmail) {
		this.groupwareEmail = groupwareEmail;
	}
	public String getJobResponsibilities() {
		return jobResponsibilities;
	}
	public void setJobResponsibilities(String jobResponsibilities) {
		this.jobResponsibilities = jobResponsibilities;
	}
	public String getIsoCountryCode() {
		return isoCountryCode;
	}
	public void setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
	}
	public String getFaxTelephoneNumber() {
		return faxTelephoneNumber;
	}
	public void setFaxTelephoneNumber(String faxTelephoneNumber) {
		this.faxTelephoneNumber = faxTelephoneNumber;
	}
	public String getIpTelephoneNumber() {
		return ipTelephoneNumber;
	}
	public void setIpTelephoneNumber(String ipTelephoneNumber) {
		this.ipTelephoneNumber = ipTelephoneNumber;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPager() {
		return pager;
	}
	public void setPager(String pager) {
		this.pager = pager;
	}
	public String getTelephoneNumber() {
		return telephoneNumber;
	}
	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}
	public String getWorkLocation() {
		return workLocation;
	}
	public void setWorkLocation(String workLocation) {
		this.workLocation = workLocation;
	}
	public String getBuildingIdentifier() {
		return buildingIdentifier;
	}
	public void setBuildingIdentifier(String buildingIdentifier) {
		this.buildingIdentifier = buildingIdentifier;
	}
	public String getDepartmentNumber() {
		return departmentNumber;
	}
	public void setDepartmentNumber(String departmentNumber) {
		this.departmentNumber = departmentNumber;
	}
	public String getEmployeeType() {
		return employeeType;
	}
	public void setEmployeeType(String employeeType) {
		this.employeeType = employeeType;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getEmployeeNumber() {
		return employeeNumber;
	}
	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}
	public String getPagerType() {
		return pagerType;
	}
	public void setPagerType(String pagerType) {
		this.pagerType = pagerType;
	}
	public String getPagerId() {
		return pagerId;
	}
	public void setPagerId(String pagerId) {
		this.pagerId = pagerId;
	}
	public String getPagerServiceProvider() {
		return pagerServiceProvider;
	}
	public void setPagerServiceProvider(String pagerServiceProvider) {
		this.pagerServiceProvider = pagerServiceProvider;
	}	
	public String getPreferredLanguage() {
		return preferredLanguage;
	}
	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}
	public String getCalendarUrl() {
		return calendarUrl;
	}
	public void setCalendarUrl(String calendarUrl) {
		this.calendarUrl = calendarUrl;
	}
	public String getFreebusyUrl() {
		return freebusyUrl;
	}
	public void setFreebusyUrl(String freebusyUrl) {
		this.freebusyUrl = freebusyUrl;
	}
	public String getBlogUrl() {
		return blogUrl;
	}
	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}
	/**
	 * Accessors for alternateLastName, which is the first of the fixed extra columns in both CSV
	 * methods; the method names begin get and set followed by lower-case alternate.
	 */
	public String getalternateLastName() {
		return alternateLastName;
	}
	public void setalternateLastName(String alternateLastName) {
		this.alternateLastName = alternateLastName;
	}		
	public String getNativeFirstName() {
		return nativeFirstName;
	}
	public void setNativeFirstName(String nativeFirstName) {
		this.nativeFirstName = nativeFirstName;
	}
	public String getPhysicalDeliveryOffice() {
		return physicalDeliveryOffice;
	}
	public void setPhysicalDeliveryOffice(String physicalDeliveryOffice) {
		this.physicalDeliveryOffice = physicalDeliveryOffice;
	}
	public String getShift() {
		return shift;
	}
	public void setShift(String shift) {
		this.shift = shift;
	}
	public String getCourtesyTitle() {
		return courtesyTitle;
	}
	public void setCourtesyTitle(String courtesyTitle) {
		this.courtesyTitle = courtesyTitle;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}	
	public String getNativeLastName() {
		return nativeLastName;
	}
	public void setNativeLastName(String nativeLastName) {
		this.nativeLastName = nativeLastName;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}	
	
}
