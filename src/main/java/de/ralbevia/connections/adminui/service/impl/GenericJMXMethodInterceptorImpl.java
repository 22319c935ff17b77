/*
 * Turns method calls on service interfaces into JMX operations on the MBean that classToMBean maps
 * to the declaring interface's name, using the inherited getConnection(). The setters register
 * each instance in static maps: setFeature by feature and setClassToMBean by every mapped class
 * name. Through that registry the static invokeMethodOnAllNodes can find the interceptor for a
 * class. A node chosen with setSelectedNode on a thread redirects only that thread's next
 * intercepted call to that node.
 */
package de.ralbevia.connections.adminui.service.impl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional(value = "txManager")
public class GenericJMXMethodInterceptorImpl extends AbstractJMXServiceImpl implements MethodInterceptor {

	/**
	 * Both registries are static, unsynchronised HashMaps shared by all instances; registering the
	 * same key again replaces the earlier interceptor.
	 */
	public final static Map<String, GenericJMXMethodInterceptorImpl> FeatureToMethodInterceptorMap = new HashMap<>();

	private static final HashMap<String, GenericJMXMethodInterceptorImpl> CLASS_TO_METHODINTERCEPTOR_MAP = new HashMap<>();

	public static Object[] invokeMethodOnAllNodes(Class<?> mbeanServiceClass, String methodName, Object[] params, String signature[]) throws Exception {
		// Only classes registered through some interceptor's setClassToMBean can be found here.
		GenericJMXMethodInterceptorImpl gmi = CLASS_TO_METHODINTERCEPTOR_MAP.get(mbeanServiceClass.getName());
		if (gmi == null) {
			throw new Exception("There is no generic method interceptor mapped to class " + mbeanServiceClass);
		}
		return gmi.privateInvokeMethodOnAllNodes(mbeanServiceClass, methodName, params, signature);
	}

	private String feature = "";
	private Map<String, String> classToMBean = null;

	private final static Log log = LogFactory.getLog(GenericJMXMethodInterceptorImpl.class);

	private final ThreadLocal<String> selectedNodeOfThread = new ThreadLocal<>();

	/**
	 * The JMX signature is made of the parameter types' Class.getName values, for example "int"
	 * and "java.lang.String", matched against the MBean operation.
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();

		String interfaceName = method.getDeclaringClass().getName();

		String mBean = classToMBean.get(interfaceName);

		if (mBean == null) {
			throw new RuntimeException("no mBean defined for interface " + interfaceName);
		}

		Class<?>[] signature = method.getParameterTypes();
		String[] signatureString = new String[signature.length];

		for (int i = 0; i < signatureString.length; i++) {
			signatureString[i] = signature[i].getName();
		}
		try {
			Object ret = null;
			// The thread's selected node applies to one call only. It is cleared before invoking, even
			// if the call then fails, so later calls go through the default invokeJmx.
			String select = selectedNodeOfThread.get();
			if (select != null) {
				log.trace("Invoke on node " + select);
				selectedNodeOfThread.remove();
				ret = getConnection().invokeJmx(mBean, select, method.getName(), invocation.getArguments(), signatureString);
			}
			else {
				ret = getConnection().invokeJmx(mBean, method.getName(), invocation.getArguments(), signatureString);
			}
			return ret;
		}
		catch (Throwable t) {
			// Produces a message like "feat MBean method a.B - mbean.m(class java.lang.String
			// 'x')" that lists each argument with its type, then logs it and rethrows the original
			// throwable.
			String error = "" + feature + " MBean method " + interfaceName + " - " + mBean + "." + method.getName() + "(";
			for (int i = 0; i < signatureString.length; i++) {
				error += (i == 0 ? "" : ", ") + signature[i] + " '" + invocation.getArguments()[i] + "'";
			}
			error += ")";
			log.error(error);
			log.error(t.getMessage(), t);
			throw t;
		}
	}

	/**
	 * Returns an empty string when the MBean is available and an error text otherwise; connection
	 * exceptions are turned into their message rather than thrown.
	 */
	public String checkMBeanAvailability(Class<?> mbeanServiceClass) {
		String className = mbeanServiceClass.getName();
		String mBeanName = classToMBean.get(className);
		if (mBeanName == null) {
			return "There is no " + feature + " MBean defined for class " + className;
		}
		try {
			boolean available = getConnection().checkConnectionsMBeanAvailability(mBeanName);
			if (available) {
				return "";
			}
			else {
				return "An unexpected error occurred. MBean " + mBeanName + " is not available.";
			}
		}
		catch (Exception e) {
			return e.getMessage();
		}
	}

	public String checkMBeanMethods(Class<?> mbeanServiceClass, String mBeanName) {
		try {
			return getConnection().checkConnectionsMBeanMethods(mbeanServiceClass, mBeanName);
		}
		catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Checked exceptions from the connection are wrapped in RuntimeException, so the static caller
	 * sees either a result array or an unchecked failure.
	 */
	private Object[] privateInvokeMethodOnAllNodes(Class<?> mbeanServiceClass, String methodName, Object[] params, String signature[]) {
		String mBean = classToMBean.get(mbeanServiceClass.getName());
		if (mBean == null) {
			throw new RuntimeException("no mBean defined for interface " + mbeanServiceClass);
		}

		try {
			return getConnection().invokeJmxOnAllNodes(mBean, methodName, params, signature);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the classToMBean mapping
	 */
	public Map<String, String> getClassToMBean() {
		return classToMBean;
	}

	/**
	 * @param classToMBean the classToMBean mapping to set
	 */
	public void setClassToMBean(Map<String, String> classToMBean) {
		// Every key is registered to this instance. A class name that is also mapped by another
		// interceptor points to whichever one was set last.
		this.classToMBean = classToMBean;
		for (String className : classToMBean.keySet()) {
			CLASS_TO_METHODINTERCEPTOR_MAP.put(className, this);
		}
	}

	/**
	 * @param feature the feature to set
	 */
	public void setFeature(String feature) {
		FeatureToMethodInterceptorMap.put(feature, this);
		this.feature = feature;
	}

	public String getFeature() {
		return this.feature;
	}

	public void setSelectedNode(String selectedNode) {
		// Holds the node only for the current thread and only until the next invoke on this
		// instance consumes it.
		selectedNodeOfThread.set(selectedNode);
	}

}
