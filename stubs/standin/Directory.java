// Stand-in for the directory (the LDAP behind the application server's WIM service): the active people of the profiles database and a few groups.
package standin;

import com.ibm.websphere.wim.SchemaConstants;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * People are read from EMPINST.EMPLOYEE on every call (active profiles only), so the directory
 * follows the profiles database; their unique name is PROF_SOURCE_UID. Searches understand
 * expressions of terms name='value' joined by "and", with * as wildcard and @xsi:type selecting
 * PersonAccount or Group. Every answer carries all properties of an entity; group members are
 * added for a GroupMemberControl. The directory is read-only.
 */
public class Directory implements Service, SchemaConstants {

    /** Groups: unique name, cn, description, unique id (32 hex digits), uids of the members. */
    private static final String[][] GROUPS = {
            { "cn=Engineering,cn=groups,dc=example,dc=com", "Engineering", "The engineering team", "0e1c5a2f9b3d4c8e8f7a6b5c4d3e2f10", "bob.builder dave.dyer" },
            { "cn=Marketing,cn=groups,dc=example,dc=com", "Marketing", "The marketing team", "0e1c5a2f9b3d4c8e8f7a6b5c4d3e2f11", "carol.clark" },
            { "cn=Administrators,cn=groups,dc=example,dc=com", "Administrators", "Administrators of the platform", "0e1c5a2f9b3d4c8e8f7a6b5c4d3e2f12", "amy.admin" } };

    private static final Pattern TERM = Pattern.compile("(@xsi:type|\\w+)\\s*=\\s*'((?:[^']|'')*)'");

    private final DataSource db;
    private final Properties passwords = new Properties();

    /** The passwords (login=password) are those of the user registry file users.properties. */
    public Directory(DataSource db) throws IOException {
        this.db = db;
        try (InputStream in = Directory.class.getResourceAsStream("users.properties")) {
            passwords.load(in);
        }
    }

    /** The unique name of the person with this uid, login or e-mail if the password is theirs; null otherwise. */
    public String authenticate(String name, String password) throws SQLException {
        for (Map<String, String> p : people()) {
            if (name != null && (name.equalsIgnoreCase(p.get("uid")) || name.equalsIgnoreCase(p.get("principalName")) || name.equalsIgnoreCase(p.get("mail")))) {
                return password != null && password.equals(passwords.getProperty(p.get("principalName"))) ? p.get("uniqueName") : null;
            }
        }
        return null;
    }

    private List<Map<String, String>> people() throws SQLException {
        List<Map<String, String>> people = new ArrayList<>();
        try (Connection c = db.getConnection(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT PROF_SOURCE_UID, PROF_GUID, PROF_UID, PROF_LOGIN, PROF_MAIL, PROF_DISPLAY_NAME, PROF_GIVEN_NAME, PROF_SURNAME"
                        + " FROM EMPINST.EMPLOYEE WHERE PROF_STATE = 0 ORDER BY PROF_UID")) {
            String[] keys = { "uniqueName", "uniqueId", "uid", "principalName", "mail", "cn", "givenName", "sn" };
            while (rs.next()) {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("type", "PersonAccount");
                for (int i = 0; i < keys.length; i++) {
                    p.put(keys[i], rs.getString(i + 1));
                }
                p.put("displayName", p.get("cn"));
                people.add(p);
            }
        }
        return people;
    }

    private List<Map<String, String>> entities() throws SQLException {
        List<Map<String, String>> entities = people();
        for (String[] g : GROUPS) {
            entities.add(Map.of("type", "Group", "uniqueName", g[0], "cn", g[1], "description", g[2], "uniqueId", g[3], "members", g[4]));
        }
        return entities;
    }

    public DataObject get(DataObject request) throws WIMException {
        boolean members = false;
        for (Object control : request.getList("controls")) {
            members |= ((DataObject) control).getType().getName().equals("GroupMemberControl");
        }
        try {
            List<Map<String, String>> entities = entities();
            DataObject root = SDOHelper.createRootDataObject();
            for (Object e : request.getList("entities")) {
                String uniqueName = ((DataObject) e).getString("identifier/uniqueName");
                Map<String, String> found = entities.stream().filter(x -> x.get("uniqueName").equalsIgnoreCase(uniqueName)).findFirst()
                        .orElseThrow(() -> new WIMException("Entity " + uniqueName + " not found."));
                DataObject entity = add(root, "entities", found);
                if (members && found.containsKey("members")) {
                    for (Map<String, String> p : entities) {
                        if ((" " + found.get("members") + " ").contains(" " + p.get("uid") + " ")) {
                            add(entity, "members", p);
                        }
                    }
                }
            }
            return root;
        } catch (SQLException e) {
            throw new WIMException(e.getMessage());
        }
    }

    public DataObject search(DataObject request) throws WIMException {
        String expression = "";
        // Only the expression of the SearchControl is read, and its search bases and count and
        // search limits are ignored, whereas WIM applies them to the search.
        for (Object control : request.getList("controls")) {
            if (((DataObject) control).getType().getName().equals("SearchControl")) {
                expression = ((DataObject) control).getString("expression");
            }
        }
        Map<String, String> terms = new LinkedHashMap<>();
        Matcher m = TERM.matcher(expression);
        // Every term found is kept whatever joins it, so an expression using "or", or an operator
        // other than =, is matched as if all its = terms were joined by "and", unlike WIM, which
        // supports "or" and comparison operators.
        while (m.find()) {
            terms.put(m.group(1).equals("@xsi:type") ? "type" : m.group(1), m.group(2).replace("''", "'"));
        }
        try {
            DataObject root = SDOHelper.createRootDataObject();
            for (Map<String, String> entity : entities()) {
                if (terms.entrySet().stream().allMatch(t -> entity.get(t.getKey()) != null && entity.get(t.getKey()).toLowerCase()
                        .matches(Pattern.quote(t.getValue().toLowerCase()).replace("*", "\\E.*\\Q")))) {
                    add(root, "entities", entity);
                }
            }
            return root;
        } catch (SQLException e) {
            throw new WIMException(e.getMessage());
        }
    }

    private static DataObject add(DataObject parent, String property, Map<String, String> entry) {
        DataObject entity = parent.createDataObject(property, WIM_NS_URI, entry.get("type"));
        DataObject identifier = entity.createDataObject("identifier");
        identifier.setString("uniqueName", entry.get("uniqueName"));
        identifier.setString("uniqueId", entry.get("uniqueId"));
        // Every entity reports the fixed repository id ldap, where WIM gives the id of the
        // configured repository that holds the entity.
        identifier.setString("repositoryId", "ldap");
        for (Map.Entry<String, String> e : entry.entrySet()) {
            if (!e.getKey().matches("type|uniqueName|uniqueId|members") && e.getValue() != null) {
                entity.setString(e.getKey(), e.getValue());
            }
        }
        return entity;
    }

    public DataObject create(DataObject root) throws WIMException {
        throw new WIMException("The directory is read-only.");
    }

    public DataObject update(DataObject root) throws WIMException {
        throw new WIMException("The directory is read-only.");
    }

    public DataObject delete(DataObject root) throws WIMException {
        throw new WIMException("The directory is read-only.");
    }
}
