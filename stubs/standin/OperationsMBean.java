// Stand-in for the MBeans of the application server and of its applications: a dynamic MBean whose operations are the methods of a Java type.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * Every public method of the type (an interface with its inherited methods, or a class with its own
 * methods) is one operation, named and typed as the method, so no-arg getters stay operations. An
 * invocation is matched by name and parameter type names and handed to the handler; checked
 * exceptions of the handler arrive as MBeanException. Attributes are a plain name/value store.
 */
public class OperationsMBean implements DynamicMBean {

    public interface Handler {
        Object invoke(Method method, Object[] args) throws Exception;
    }

    private final Class<?> type;
    private final Handler handler;
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    public OperationsMBean(Class<?> type, Handler handler) {
        this.type = type;
        this.handler = handler;
    }

    /** A bean whose operations are the public methods the object's class declares. */
    public static OperationsMBean of(Object target) {
        return new OperationsMBean(target.getClass(), (method, args) -> {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        });
    }

    public Map<String, Object> attributes() {
        return attributes;
    }

    private List<Method> methods() {
        List<Method> methods = new ArrayList<>();
        for (Method m : type.isInterface() ? type.getMethods() : type.getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())) {
                methods.add(m);
            }
        }
        return methods;
    }

    public MBeanInfo getMBeanInfo() {
        List<MBeanOperationInfo> ops = new ArrayList<>();
        for (Method m : methods()) {
            ops.add(new MBeanOperationInfo(m.getName(), m));
        }
        List<MBeanAttributeInfo> attrs = new ArrayList<>();
        for (Map.Entry<String, Object> a : attributes.entrySet()) {
            attrs.add(new MBeanAttributeInfo(a.getKey(), a.getValue().getClass().getName(), a.getKey(), true, true, false));
        }
        return new MBeanInfo(type.getName(), type.getSimpleName(), attrs.toArray(new MBeanAttributeInfo[0]), null,
                ops.toArray(new MBeanOperationInfo[0]), null);
    }

    public Object invoke(String name, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        String[] sig = signature == null ? new String[0] : signature;
        for (Method m : methods()) {
            if (m.getName().equals(name) && Arrays.equals(sig, Arrays.stream(m.getParameterTypes()).map(Class::getName).toArray())) {
                try {
                    return handler.invoke(m, params == null ? new Object[0] : params);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new MBeanException(e, e.getMessage());
                }
            }
        }
        throw new ReflectionException(new NoSuchMethodException(name + Arrays.toString(sig)), "No operation " + name + " on " + type.getName());
    }

    public Object getAttribute(String name) throws AttributeNotFoundException {
        Object value = attributes.get(name);
        if (value == null) {
            throw new AttributeNotFoundException(name);
        }
        return value;
    }

    public void setAttribute(Attribute attribute) {
        attributes.put(attribute.getName(), attribute.getValue());
    }

    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            if (attributes.containsKey(name)) {
                list.add(new Attribute(name, attributes.get(name)));
            }
        }
        return list;
    }

    public AttributeList setAttributes(AttributeList list) {
        for (Attribute a : list.asList()) {
            setAttribute(a);
        }
        return list;
    }
}
