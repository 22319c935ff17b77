/*
 * Represents one log history entry (application user, a date kept as a string, a comment and extra
 * information) on top of AbstractTO. It maps the entry to and from JSONSerializer's model and to
 * CSV rows. The no-argument constructor delegates to the full constructor with uid 0, empty
 * strings and the current time. That constructor also sets the description, uid, creation date,
 * and false community and deleted flags. getName, toString and the CSV row are built from these
 * fields, with the description filling the "Location" column.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogHistoryTO extends AbstractTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = 3936630182674082047L;

	private String applicationUser;

	private String date;

	private String comment;
	private String information;
	
	public LogHistoryTO() {
		// The result is uid "0", an empty user, date and description, and the current time as
		// creation date. comment and information stay null.
		this(Long.valueOf(0l), "", "" ,"", new Date());
	}
	
    /**
     * Accepts any JSONObject without checking "___className" and returns null for anything else.
     * initializeFromJSON below performs that check.
     */
    public static LogHistoryTO initializeFromJson(JSON json) {
        if (json instanceof JSONObject) {
            LogHistoryTO ret = new LogHistoryTO();
            ret.initializeFromJson((JSONObject) json);
            return ret;
        }
        
        return null;
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        JSONObject ret = super.getJSONMap(includeChildren);
        ret.addProperty("applicationUser", JSONSerializer.parseObjectToJSON(this.applicationUser, false));
        ret.addProperty("date", JSONSerializer.parseObjectToJSON(this.date, false));
        ret.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment, false));
        ret.addProperty("information", JSONSerializer.parseObjectToJSON(this.information, false));
        return ret;
    }

    /**
     * Throws when the class tag is not exactly LogHistoryTO's class name, and returns null for
     * non-objects.
     */
    public static LogHistoryTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();
            String targetClassname = LogHistoryTO.class.getName();
            if (targetClassname.equals(classname)) {
                LogHistoryTO ret = new LogHistoryTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            }
            throw new RuntimeException(object + " ist kein LogHistoryTO objekt");
        }
        
        return null;
    }
    
    @Override
    public String getName() {
        // Combines date and user, so date "D" with user "admin" gives "D (admin)". A null field
        // prints as "null".
        return this.date + " (" + this.applicationUser + ")";
    }
    
    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        // The parent reads its fields first, then the four entry fields are read, including
        // comment and information, which the constructors leave unset.
        super.initializeFromJson(json);
        this.applicationUser = json.getProperty("applicationUser").getString();
        this.date = json.getProperty("date").getString();
        this.comment = json.getProperty("comment").getString();
        this.information  = json.getProperty("information").getString();
    }

    
    /**
     * The description goes through the inherited setDescription rather than a field of this class.
     * A null uid or creationDate throws a NullPointerException at toString() or getTime().
     */
    public LogHistoryTO(Long uid, String applicationUser, String date, String description,  Date creationDate) {
        super();
        this.applicationUser = applicationUser;
        this.date = date;
        this.setDescription(description);
        this.setUid(uid.toString());
        this.setCreationDateLong(creationDate.getTime());
        this.setCommunity(false);
        this.setDeleted(false);
    }

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getApplicationUser() {
		return applicationUser;
	}

	public void setApplicationUser(String applicationUser) {
		this.applicationUser = applicationUser;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	@Override
	public List<String> getHeaderForCSV() {
	    // Five columns whose order must match getObjectAsCSV: date, user, description (labelled
	    // "Location"), information (labelled "Changes") and comment. Unlike LibraryTO, the
	    // parent's columns are not included.
	    List<String> ret = new ArrayList<String>();
	    ret.add("Change Date");
	    ret.add("User");
	    ret.add("Location");
	    ret.add("Changes");
	    ret.add("Comment");
	    return ret;
	}
	
	@Override
	public List<String> getObjectAsCSV() {
        List<String> ret = new ArrayList<String>();
        ret.add(this.getDate());
        ret.add(this.getApplicationUser());
        ret.add(this.getDescription());
        ret.add(this.getInformation());
        ret.add(this.getComment());
        return ret;
    }
}
