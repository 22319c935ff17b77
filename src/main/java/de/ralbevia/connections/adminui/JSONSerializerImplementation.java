/*
 * Converts between the program's own JSON tree types and text, using org.json for parsing and for
 * the indented HTML view. parseJsonStringToObject parses text with org.json and walks the result
 * with parseJsonValueToJson into JSONSimple, JSONString, JSONArray and JSONObject nodes.
 * parseJSONToJsonString walks such a tree back to compact text without org.json.
 * parseJSONToHtmlFormattedString first rebuilds an org.json tree with parseJsonToJsonValue and
 * lets org.json do the indenting. The class keeps no state beyond one eagerly created instance and
 * a shared logger.
 */
package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializerImplementation implements JSONSerializer.SerializerImplementation {

    /**
     * Created when the class loads, so getInstance needs no null check and always returns this one
     * object.
     */
    private static final JSONSerializerImplementation INSTANCE = new JSONSerializerImplementation();
    public static Log log = LogFactory.getLog(JSONSerializerImplementation.class);

    public static JSONSerializerImplementation getInstance() {
        return INSTANCE;
    }

    private JSONSerializerImplementation() {
    }

    @Override
    public String parseJSONToJsonString(JSONSerializer.JSON o) {
        // Compact output: HTML mode is off and the nesting level starts at 0, so no <br> or &nbsp;
        // is emitted.
        return parseJsonToString(o, false, 0);
    }

    /**
     * Recursive writer. The level only sets how many &nbsp; are added in HTML mode. An unknown
     * type or null yields an empty string.
     */
    private String parseJsonToString(JSONSerializer.JSON json, boolean outputIsHtml, int level) {
        if (json instanceof JSONSerializer.JSONSimple) {
            return json.getString();
        }
        if (json instanceof JSONSerializer.JSONString) {
            // Backslashes are escaped before quotes, newlines and carriage returns, because
            // escaping them later would double the backslash each of those steps adds; for example
            // a"b becomes "a\"b".
            return "\""
                    + json.getString().replace("\\", "\\\\").replace("\"",
                            "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                    + "\"";
        }
        if (json instanceof JSONSerializer.JSONArray) {
            StringBuilder ret = new StringBuilder("[");
            for (int i = 0; i < ((JSONSerializer.JSONArray) json).size(); i++) {
                // A comma goes before every element but the first, so in compact mode an empty
                // array yields [].
                if (i > 0) {
                    ret.append(",");
                }
                if (outputIsHtml) {
                    ret.append("<br>&nbsp;");
                    for (int j = 0; j < level; j++) {
                        ret.append("&nbsp;");
                    }
                }
                ret.append(parseJsonToString(((JSONSerializer.JSONArray) json).getObject(i),
                        outputIsHtml, level + 1));
            }
            if (outputIsHtml) {
                ret.append("<br>");
            }
            return ret + "]";
        }
        if (json instanceof JSONSerializer.JSONObject) {
            StringBuilder ret = new StringBuilder("{");
            // start does for keys what i > 0 does for array elements, and the key order follows
            // the node's keySet.
            boolean start = true;
            for (String s : ((JSONSerializer.JSONObject) json).keySet()) {
                if (!start) {
                    ret.append(",");
                }
                start = false;
                if (outputIsHtml) {
                    ret.append("<br>&nbsp;");
                    for (int j = 0; j < level; j++) {
                        ret.append("&nbsp;");
                    }
                }
                ret.append("\"" + s + "\":");
                ret.append(parseJsonToString(((JSONSerializer.JSONObject) json).getProperty(s),
                        outputIsHtml, level + 1));
            }
            if (outputIsHtml) {
                ret.append("<br>");
            }
            return ret + "}";
        }
        return "";
    }

    @Override
    public JSONSerializer.JSON parseJsonStringToObject(String jsonString) {
        try {
            // Only a top-level object is accepted: org.json's JSONObject constructor throws
            // JSONException for text such as [1,2], which is logged here and turned into a null
            // result.
            JSONObject obj = new JSONObject(jsonString);
            return parseJsonValueToJson(obj);
        } catch (JSONException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    private Object parseJsonToJsonValue(JSONSerializer.JSON json) throws JSONException {
        Object ret = null;
        if (json instanceof JSONSerializer.JSONSimple) {
            JSONSerializer.JSONSimple s = (JSONSerializer.JSONSimple) json;
            String content = s.getContent();
            // Simple content is tried in a fixed order: the literal null, then a long, then a
            // double, then a boolean; "42" gives Long 42, while "4.2" fails parseLong and gives
            // Double 4.2.
            if (content.equals("null")) {
                return JSONObject.NULL;
            }
            try {
                return Long.parseLong(content);
            } catch (Exception e) {
                try {
                    return Double.parseDouble(content);
                } catch (Exception e1) {
                    try {
                        // Boolean.parseBoolean does not throw; it returns true only for "true" in
                        // any letter case and false for anything else, so a simple value never
                        // reaches the checks below.
                        return Boolean.parseBoolean(content);
                    } catch (Exception e2) {
                    }
                }
            }
        }
        if (json instanceof JSONSerializer.JSONString) {
            ret = json.getString();
        } else if (json instanceof JSONSerializer.JSONArray) {
            ret = new JSONArray();
            // Elements are put by index, keeping the order of the source array.
            for (int i = 0; i < ((JSONSerializer.JSONArray) json).size(); i++) {
                ((JSONArray) ret).put(i, parseJsonToJsonValue(((JSONSerializer.JSONArray) json)
                        .getObject(i)));
            }
        } else if (json instanceof JSONSerializer.JSONObject) {
            ret = new JSONObject();
            for (String key : ((JSONSerializer.JSONObject) json).keySet()) {
                Object v = parseJsonToJsonValue(((JSONSerializer.JSONObject) json)
                        .getProperty(key));
                ((JSONObject) ret).put(key, v);
            }
        }
        return ret;
    }

    private JSONSerializer.JSON parseJsonValueToJson(Object value) throws JSONException {
        Object o = null;
        // Booleans, null and numbers all become a JSONSimple holding the raw value; only strings
        // become a JSONString, so they are quoted and escaped again when written back.
        if (value instanceof Boolean) {
            o = new JSONSerializer.JSONSimple();
            ((JSONSerializer.JSONSimple) o).setContent(value);
        } else if (value == null) {
            o = new JSONSerializer.JSONSimple();
            ((JSONSerializer.JSONSimple) o).setContent(null);
        } else if (value instanceof Number) {
            o = new JSONSerializer.JSONSimple();
            ((JSONSerializer.JSONSimple) o).setContent(value);
        } else if (value instanceof String) {
            o = new JSONSerializer.JSONString((String) value);
        } else if (value instanceof JSONArray) {
            o = new JSONSerializer.JSONArray();
            JSONArray jsonArray = (JSONArray) value;
            for (int i = 0; i < jsonArray.length(); i++) {
                Object element = jsonArray.get(i);
                ((JSONSerializer.JSONArray) o).addObject(parseJsonValueToJson(element));
            }
        } else if (value instanceof JSONObject) {
            o = new JSONSerializer.JSONObject();
            JSONObject jsonObject = (JSONObject) value;
            // Key order is whatever org.json's iterator yields, so it need not match the order in
            // the parsed text.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object v = jsonObject.get(key);
                JSONSerializer.JSON myJson = parseJsonValueToJson(v);
                ((JSONSerializer.JSONObject) o).addProperty(key, myJson);
            }
        }
        return (JSONSerializer.JSON) o;
    }

    public String parseJSONToHtmlFormattedString(JSONSerializer.JSON json) {
        try {
            // Precondition: the argument must be a JSONSerializer.JSONObject, because the rebuilt
            // value is cast to an org.json JSONObject and any other node type fails the cast.
            JSONObject object = (JSONObject) parseJsonToJsonValue(json);
            // toString(3) indents three spaces per level, and the replace below turns each run of
            // three spaces into three &nbsp;.
            String     indentedJson = object.toString(3);
            // Line breaks become <br> so the indented layout survives when shown as HTML.
            indentedJson = indentedJson.replace("\n", "<br>").replace("   ",
                    "&nbsp;&nbsp;&nbsp;");
            return indentedJson;
        } catch (JSONException e) {
            // On a JSONException the stack trace goes to standard error and the method returns
            // null instead of throwing.
            e.printStackTrace();
        }
        return null;
    }

}
