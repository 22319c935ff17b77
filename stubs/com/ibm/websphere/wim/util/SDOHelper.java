// Stand-in for the application server's directory (WIM) API: creates the SDO data objects of directory requests and answers.
package com.ibm.websphere.wim.util;

import com.ibm.websphere.wim.SchemaConstants;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Data objects are open property maps in insertion order. Paths "a/b" step through contained data
 * objects; the containment properties in MANY hold lists. get(int) reads the n-th property;
 * toString prints the object as XML, data-object and list values as elements, other values as
 * attributes.
 */
public class SDOHelper implements SchemaConstants {

    /**
     * Only this name list, or a value that is already a list, makes a property many-valued, unlike
     * real SDO, where the WIM schema decides this for each property.
     */
    private static final Set<String> MANY = Set.of("entities", "controls", "members", "groups");

    public static DataObject createRootDataObject() {
        return newDataObject("Root", WIM_NS_URI, "Root");
    }

    public static DataObject createDataObject(String uri, String type) {
        return newDataObject(type, uri, type);
    }

    public static DataObject createEntityDataObject(DataObject root, String uri, String type) {
        return root.createDataObject("entities", uri, type);
    }

    public static DataObject createControlDataObject(DataObject root, String uri, String type) {
        return root.createDataObject("controls", uri, type);
    }

    private static DataObject newDataObject(String name, String uri, String type) {
        return (DataObject) Proxy.newProxyInstance(DataObject.class.getClassLoader(),
                new Class<?>[] { DataObject.class }, new Node(name, type == null ? null : newType(uri == null ? WIM_NS_URI : uri, type)));
    }

    /**
     * Only the name, URI, equality, hash and toString methods are answered. Any other Type method,
     * such as getProperties or isDataType, throws UnsupportedOperationException, while a real SDO
     * Type answers them from its schema.
     */
    private static Type newType(String uri, String name) {
        return (Type) Proxy.newProxyInstance(Type.class.getClassLoader(), new Class<?>[] { Type.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName" -> name;
                    case "getURI" -> uri;
                    case "toString" -> uri + "#" + name;
                    case "hashCode" -> Objects.hash(uri, name);
                    case "equals" -> args[0] instanceof Type t && name.equals(t.getName()) && uri.equals(t.getURI());
                    default -> throw new UnsupportedOperationException(method.toString());
                });
    }

    private static class Node implements InvocationHandler {

        private final String name;
        private final Type type;
        private final Map<String, Object> values = new LinkedHashMap<>();

        Node(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            String m = method.getName();
            int count = args == null ? 0 : args.length;
            if (m.equals("toString") && count == 0) {
                StringBuilder xml = new StringBuilder();
                print(xml, name, "");
                return xml.toString();
            } else if (m.equals("hashCode") && count == 0) {
                return System.identityHashCode(proxy);
            } else if (m.equals("equals") && count == 1) {
                return proxy == args[0];
            } else if (m.equals("getType") && count == 0) {
                return type;
            } else if (m.equals("get") && count == 1 && args[0] instanceof Integer) {
                // The index counts properties in their insertion order, not in the type's property
                // order that real SDO uses.
                return new ArrayList<>(values.values()).get((Integer) args[0]);
            } else if (count > 0 && args[0] instanceof String) {
                String path = (String) args[0];
                Node parent = parent(path, m.startsWith("set") || m.startsWith("create"));
                String key = path.substring(path.lastIndexOf('/') + 1);
                Object v;
                switch (m) {
                    case "get":
                        return parent == null ? null : parent.values.get(key);
                    case "getDataObject":
                        return single(parent, key);
                    case "getString":
                        v = single(parent, key);
                        return v == null ? null : v.toString();
                    case "getInt":
                        v = single(parent, key);
                        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
                    case "getBoolean":
                        v = single(parent, key);
                        return v == null ? false : v instanceof Boolean ? v : Boolean.parseBoolean(v.toString());
                    case "isSet":
                        return parent != null && parent.values.get(key) != null;
                    case "getList":
                        return parent == null ? new ArrayList<>() : parent.list(key);
                    case "set":
                    case "setString":
                    case "setInt":
                    case "setBoolean":
                        parent.values.put(key, args[1]);
                        return null;
                    case "createDataObject":
                        // With only a property name given, the child gets no type, so its getType
                        // gives null; real SDO builds the child from the containing property's
                        // type.
                        DataObject child = newDataObject(key, count == 3 ? (String) args[1] : null, count == 3 ? (String) args[2] : null);
                        if (MANY.contains(key) || parent.values.get(key) instanceof List) {
                            parent.list(key).add(child);
                        } else {
                            parent.values.put(key, child);
                        }
                        return child;
                    default:
                }
            }
            // Every other DataObject method throws UnsupportedOperationException here, including
            // getContainer, delete, getInstanceProperties and any accessor keyed by a Property or
            // an index other than get(int). Real SDO data objects implement all of these.
            throw new UnsupportedOperationException(method.toString());
        }

        /** The node holding the last step of the path; null when a step is missing and create is false. */
        private Node parent(String path, boolean create) {
            Node node = this;
            String[] steps = path.split("/");
            for (int i = 0; i < steps.length - 1 && node != null; i++) {
                Object next = node.values.get(steps[i]);
                if (next == null && create) {
                    next = newDataObject(steps[i], null, null);
                    node.values.put(steps[i], next);
                }
                node = next == null ? null : (Node) Proxy.getInvocationHandler(next);
            }
            return node;
        }

        /** A many-valued property read as one value gives its first value. */
        private static Object single(Node parent, String key) {
            Object v = parent == null ? null : parent.values.get(key);
            if (v instanceof List) {
                List<?> list = (List<?>) v;
                return list.isEmpty() ? null : list.get(0);
            }
            return v;
        }

        @SuppressWarnings("unchecked")
        private List<Object> list(String key) {
            Object v = values.get(key);
            if (!(v instanceof List)) {
                List<Object> list = new ArrayList<>();
                if (v != null) {
                    list.add(v);
                }
                values.put(key, list);
                return list;
            }
            return (List<Object>) v;
        }

        private void print(StringBuilder xml, String element, String indent) {
            xml.append(indent).append("<wim:").append(element);
            if (indent.isEmpty()) {
                xml.append(" xmlns:wim=\"").append(WIM_NS_URI).append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            }
            if (type != null && !type.getName().equals(element)) {
                xml.append(" xsi:type=\"wim:").append(type.getName()).append('"');
            }
            List<Map.Entry<String, Object>> elements = new ArrayList<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() instanceof List || e.getValue() instanceof DataObject) {
                    elements.add(e);
                } else if (e.getValue() != null) {
                    xml.append(' ').append(e.getKey()).append("=\"").append(text(e.getValue())).append('"');
                }
            }
            if (elements.isEmpty()) {
                xml.append("/>\n");
                return;
            }
            xml.append(">\n");
            for (Map.Entry<String, Object> e : elements) {
                List<?> items = e.getValue() instanceof List ? (List<?>) e.getValue() : List.of(e.getValue());
                for (Object item : items) {
                    if (item instanceof DataObject) {
                        ((Node) Proxy.getInvocationHandler(item)).print(xml, e.getKey(), indent + "  ");
                    } else {
                        xml.append(indent).append("  <wim:").append(e.getKey()).append('>').append(text(item))
                                .append("</wim:").append(e.getKey()).append(">\n");
                    }
                }
            }
            xml.append(indent).append("</wim:").append(element).append(">\n");
        }

        /** Passwords (byte arrays) are not printed. */
        private static String text(Object value) {
            String s = value instanceof byte[] ? "****" : String.valueOf(value);
            return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        }
    }
}
