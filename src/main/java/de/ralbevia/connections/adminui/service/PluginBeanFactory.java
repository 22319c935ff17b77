package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.PluginAutowire;
import de.ralbevia.connections.adminui.PluginBean;

import java.io.File;
import java.lang.annotation.AnnotationFormatError;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static registry of plugin beans, keyed "<gwtName>.<name>". A value is the bean's Class until a
 * singleton instance replaces it. Lookups that fail in the Spring context fall back to this
 * registry.
 */
public class PluginBeanFactory
{

	private static final Log log = LogFactory.getLog(PluginBeanFactory.class);

	private static final String CLASS_FOLDER = "war/WEB-INF/classes";

	/**
	 * Set before any plugin is processed, so a failed or partial init is never retried. Later
	 * calls are ignored even with a different config.
	 */
	private static boolean isInitialized = false;

	private static ApplicationContext applicationContext;

	/**
	 * Holds either a Class (prototype, or singleton not yet created) or the singleton instance
	 * itself. getBeanInstance tells them apart with instanceof Class.
	 */
	private static final HashMap<String, Object> registeredBeans = new HashMap<String, Object>();

	/**
	 * Keyed by gwtName; a second plugin with the same gwtName replaces the earlier loader.
	 */
	private static final HashMap<String, ClassLoader> classloaders = new HashMap<String, ClassLoader>();

	/**
	 * Initializes the bean factory, which includes creating all singletons that
	 * are registered.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void init(Document webappPluginConfigXml, HashMap<String, File> pluginDirs, ApplicationContext context)
	{
		if (isInitialized)
		{
			return;
		}
		isInitialized = true;
		PluginBeanFactory.applicationContext = context;

		// Plugin loaders delegate to the loader of the context class, so shared types resolve to
		// the same Class objects as in the webapp.
		ClassLoader parentLoader = applicationContext.getClass().getClassLoader();

		// For each plugin load the classloader and load the beans
		try
		{
			// Load all plugin nodes
			NodeList pluginNodes = XPathAPI.selectNodeList(webappPluginConfigXml, "plugins/plugin");

			// For each plugin
			for (int i = 0; i < pluginNodes.getLength(); i++)
			{

				String pluginName = ((Element) pluginNodes.item(i)).getAttribute("name");
				String gwtName = ((Element) pluginNodes.item(i)).getAttribute("gwtName");

				log.info("Load beans of Plugin " + pluginName + "...");

				// Find plugin specific beans
				NodeList beanNodes = XPathAPI.selectNodeList(pluginNodes.item(i), "beans/bean");
				NodeList scanNodes = XPathAPI.selectNodeList(pluginNodes.item(i), "beans/scan");
				// Plugins without beans get no class loader and no entry in classloaders.
				if ((beanNodes == null || beanNodes.getLength() == 0) && (scanNodes == null || scanNodes.getLength() == 0))
				{
					// no beans in this plugin
					log.info("Plugin does not contain any beans to load.");
					continue;
				}

				// Create the classloader for the plugin's class folder
				URL[] urls;
				// If pluginDirs has no entry for the name, the parent is null and the folder
				// resolves against the working directory.
				File classDir = new File(pluginDirs.get(pluginName), CLASS_FOLDER);
				try
				{
					if (!classDir.exists())
					{
						log.error("The plugin '" + pluginName + "' contains beans to load, but does not contain the class folder '"
								+ CLASS_FOLDER + "'.");
						continue;
					}
					urls = new URL[] { classDir.toURI().toURL() };
				}
				catch (Exception e)
				{
					log.error("Could not create the classloader for plugin '" + pluginName + "'.", e);
					continue;
				}

				ClassLoader pluginLoader = new URLClassLoader(urls, parentLoader);
				// Registered before any bean loads, so the loader stays even if every bean fails.
				classloaders.put(gwtName, pluginLoader);

				// load singleton names to instantiate them later
				Set<String> singletonBeans = new HashSet<String>();

				// load static beans
				for (int j = 0; j < beanNodes.getLength(); j++)
				{
					Element bean = (Element) beanNodes.item(j);
					String beanName = bean.getAttribute("name");
					if (beanName == null || beanName.isEmpty())
					{
						log.error("Found a bean which does not contain a name. Cannot load that bean.");
						continue;
					}

					try
					{
						String singletonBean = loadBean(beanName, pluginLoader);
						if (singletonBean != null)
						{
							singletonBeans.add(singletonBean);
						}
					}
					catch (AnnotationFormatError e)
					{
						log.error("Could not load bean '" + beanName + "'.", e);
					}
					catch (ClassFormatError e)
					{
						log.error("Could not load bean '" + beanName + "'.", e);
					}
					catch (Exception e)
					{
						log.error("Could not load bean '" + beanName + "'.", e);
					}
				}

				// get beans by scanning
				// this slows down when there are many classes but one does not
				// always know the package of the beans which are annotated
				// @PluginBean.
				Set<String> classNames = new HashSet<String>();
				// A class found by several scan entries is loaded once, because classNames is a
				// Set.
				for (int j = 0; j < scanNodes.getLength(); j++)
				{
					Element scan = (Element) scanNodes.item(j);
					String path = scan.getAttribute("base-package");
					// An empty base-package scans the whole class folder.
					if (path == null)
					{
						path = "";
					}
					classNames.addAll(scanClasspath(classDir, path));
				}

				for (String beanName : classNames)
				{
					try
					{
						String singletonBean = loadBean(beanName, pluginLoader);
						if (singletonBean != null)
						{
							singletonBeans.add(singletonBean);
						}
					}
					catch (AnnotationFormatError e)
					{
						// loadBean signals a class without @PluginBean with this error. That is
						// expected while scanning, so it is only traced.
						log.trace(beanName + " is not a bean: " + e.getMessage());
					}
					catch (ClassFormatError e)
					{
						// loadBean signals a bean name already taken with this error. The first
						// registration is kept.
						log.trace(beanName + " has already been registered: " + e.getMessage());
					}
					catch (Exception e)
					{
						log.error("Could not load bean '" + beanName + "'.", e);
					}
				}

				// Instantiate all singletons, which will also load them into
				// registeredBeans
				for (String beanName : singletonBeans)
				{
					Object registered = registeredBeans.get(beanName);
					if (registered == null)
					{
						log.error("Could not create instance of singleton '" + beanName + "'!");
						continue;
					}
					else if (!(registered instanceof Class<?>))
					{
						// Already an instance, because autowiring an earlier singleton created and
						// registered it; instantiating again would make a second copy.
						continue;
					}

					// registerSingleton true makes the new instance replace the Class in
					// registeredBeans.
					try
					{
						getBeanInstance(beanName, (Class<Object>) registered, true);
					}
					catch (Exception e)
					{
						log.error("Could not create instance of singleton '" + beanName + "'!", e);
					}
				}

				log.info("All beans loaded.");
			}
		}
		catch (TransformerException e)
		{
			log.error("Could not parse the 'plugin-config.xml' in the webapp directory.", e);
		}
	}

	public static Set<String> getRegisteredBeanNames()
	{
		// A copy, so callers cannot change the registry through it.
		return new HashSet<String>(registeredBeans.keySet());
	}

	/**
	 * Returns the names of all classes found in the class directory below the
	 * given package, including its subpackages.
	 * 
	 * @param classDir
	 *            The class directory of the plugin
	 * @param basePackage
	 *            The name of the package
	 * @return the fully qualified class names
	 */
	private static Set<String> scanClasspath(File classDir, String basePackage)
	{
		Set<String> ret = new HashSet<String>();

		// find the package folder
		File scanDir = new File(classDir, basePackage.replace('.', '/'));
		// check that the package folder exists
		if (!scanDir.exists() || !scanDir.isDirectory())
		{
			log.info("There is no package '" + basePackage + "' in class directory '" + classDir + "'");
			return ret;
		}

		// get all files in the folder
		for (File f : scanDir.listFiles())
		{
			if (f.isFile())
			{
				// if a file is in the folder, then it is either another file or
				// a class (because we're in binary mode)

				String[] split = f.getName().split("\\.");
				// Only names with exactly one dot are taken. "Foo.class" and "Outer$Inner.class"
				// pass, giving "pkg.Outer$Inner"; "Foo.old.class" is skipped.
				if (split.length != 2 || !split[1].equals("class"))
				{
					// No class file
					continue;
				}

				// it is a class
				ret.add(basePackage + (basePackage.isEmpty() ? "" : ".") + split[0]);
			}
			else if (f.isDirectory())
			{
				// if a folder contains another folder then continue scanning
				// recursively
				String newBasePackage = basePackage + (basePackage.isEmpty() ? "" : ".") + f.getName();
				// Each subdirectory is treated as a subpackage, so the whole tree below the base
				// package is scanned.
				ret.addAll(scanClasspath(classDir, newBasePackage));
			}
		}

		return ret;
	}

	/**
	 * Loads the class with the given name and its annotation. The class will be
	 * registered if it contains the {@link PluginBean} annotation and there is
	 * no other bean registered with the same name.
	 * 
	 * @param beanName
	 *            The full qualifying name of the class
	 * @param pluginLoader
	 *            The ClassLoader, which was loaded for this plugin
	 * @return If the bean is a singleton, then the registered bean name will be
	 *         returned, as it needs to be instantiated later. Otherwise null.
	 * @throws AnnotationFormatError
	 *             if the annotation is missing
	 * @throws ClassFormatError
	 *             if a bean with this name was already registered.
	 */
	private static String loadBean(String beanName, ClassLoader pluginLoader) throws AnnotationFormatError, ClassFormatError
	{
		// load the class
		String registeredBeanName = null;
		try
		{
			// Load the class
			Class<?> beanClass = pluginLoader.loadClass(beanName);

			// Check if the annotation is present
			PluginBean pluginBean = beanClass.getAnnotation(PluginBean.class);
			if (pluginBean == null)
			{
				throw new AnnotationFormatError("Class " + beanName + " does not have a @PluginBean annotation.");
			}

			// setting bean names
			String name = pluginBean.name();
			if (name == null || name.isEmpty())
			{
				// An empty name falls back to the simple class name, which createBeanName then
				// lower-cases.
				name = beanClass.getSimpleName();
			}

			// prefix bean name with plugin name to avoid name clashes between
			// plugins
			registeredBeanName = createBeanName(pluginBean.gwtName(), name);

			// First registration wins, even across plugins that declare the same gwtName.
			if (registeredBeans.containsKey(registeredBeanName))
			{
				throw new ClassFormatError("There is already a bean with name '" + registeredBeanName + "' registered.");
			}

			// Get bean scope
			String scope = pluginBean.scope();
			/* stores the result */
			String ret = null;
			// Only "singleton" returns a name for eager creation. Prototype and unknown scopes
			// return null and are created on each request.
			if (!scope.equals(ConfigurableBeanFactory.SCOPE_PROTOTYPE))
			{
				if (scope.equals(ConfigurableBeanFactory.SCOPE_SINGLETON))
				{
					ret = registeredBeanName;
				}
				else
				{
					log.warn("Scope '" + scope + "' is unknown for bean '" + registeredBeanName + "'. Register as prototype.");
				}
			}

			// Register the bean, this stores the Class and later that Class
			// will be instantiated to an object if necessary
			registeredBeans.put(registeredBeanName, beanClass);
			log.info("Loaded bean '" + registeredBeanName + "'.");
			return ret;
		}
		catch (ClassNotFoundException e)
		{
			log.error("Could not find class '" + beanName + "'.");
			log.trace(e.getMessage(), e);
			// A missing class returns null like a prototype, so init does not try to instantiate
			// it.
			return null;
		}
	}

	private static void autowire(Object bean, boolean registerSingleton) throws BeanCreationException
	{
		if (bean == null)
		{
			throw new BeanCreationException("Object to autowire is null.");
		}

		// get the class object from the bean and autowire the fields listed
		// there
		Class<?> beanClass = bean.getClass();

		// Only fields declared on the runtime class itself are wired; inherited fields are not.
		for (Field f : beanClass.getDeclaredFields())
		{
			PluginAutowire ann = f.getAnnotation(PluginAutowire.class);
			if (ann == null)
			{
				continue;
			}

			String beanName = null;
			// An empty value means lookup by type.
			if (!ann.value().isEmpty())
			{
				beanName = ann.value();
			}

			try
			{
				Object autowireBean = getAutowireBean(beanName, f.getType(), beanClass, registerSingleton);

				// autowire existing field
				f.setAccessible(true);
				f.set(bean, autowireBean);
			}
			catch (Exception e)
			{
				// A failing field is logged and left at its current value; the remaining fields
				// are still wired.
				log.error("Could not set field '" + f.getName() + "'.", e);
			}
		}
	}

	/**
	 * Gets the Spring bean by type if beanName is null, otherwise by name. If
	 * Spring has no such bean, the plugin bean is returned instead.
	 * 
	 * @param beanName
	 *            the bean name, or null to look up by type
	 * @param type
	 *            the required type
	 * @param parentBeanClass
	 *            the class of the bean being autowired
	 * @param registerSingleton
	 *            whether created singletons are registered
	 * @return the bean
	 * @throws NoSuchBeanDefinitionException
	 */
	private static <T> T getAutowireBean(String beanName, Class<T> type, Class<?> parentBeanClass, boolean registerSingleton)
			throws NoSuchBeanDefinitionException
	{
		// The Spring context is tried first. Any failure there, not only a missing bean, falls
		// back to the plugin registry.
		try
		{
			if (beanName == null)
			{
				return applicationContext.getBean(type);
			}

			return applicationContext.getBean(beanName, type);
		}
		catch (Exception e)
		{
			if (beanName == null || beanName.isEmpty())
			{
				String errorString = "This bean is not a CAT bean. Non-CAT beans are registered with <plugin-gwt-name>.<bean-name>. Please make sure that the @PluginAutowire annotation contains a reference to the implementation!";
				if (parentBeanClass == null)
				{
					throw new NoSuchBeanDefinitionException(type.getName(), errorString);
				}

				PluginBean b = parentBeanClass.getAnnotation(PluginBean.class);
				if (b == null)
				{
					throw new NoSuchBeanDefinitionException(type.getName(), errorString);
				}

				// calculate bean name from parent class
				beanName = createBeanName(b.gwtName(), type.getSimpleName());
			}
			return getBeanInstance(beanName, type, registerSingleton);
		}
	}

	private static String createBeanName(String gwtName, String className)
	{
		// Lower-cases the first letter: ("admin", "UserService") gives "admin.userService". An
		// empty className throws StringIndexOutOfBoundsException.
		String name = className.substring(0, 1).toLowerCase() + className.substring(1);
		return gwtName + "." + name;
	}

	public static HashMap<String, ClassLoader> getPluginClassloaders()
	{
		// Returns the live map, not a copy.
		return classloaders;
	}

	public static <T> T getBean(String beanName, Class<T> clazz) throws NoSuchBeanDefinitionException, BeanNotOfRequiredTypeException
	{
		// Never stores singletons. A bean still held as a Class yields a new, unstored instance on
		// every call until init or autowiring has created it.
		return getBeanInstance(beanName, clazz, false);
	}

	@SuppressWarnings("unchecked")
	private static <T> T getBeanInstance(String beanName, Class<T> clazz, boolean registerSingleton)
	{
		Object bean = registeredBeans.get(beanName);

		if (bean == null)
		{
			throw new NoSuchBeanDefinitionException(beanName, "No bean with that name was registered as a plugin.");
		}

		// an already created singleton instance is returned directly
		if (!(bean instanceof Class<?>))
		{
			return (T) bean;
		}

		// otherwise we need to create a new instance

		// check if we can cast the bean to the right class
		Class<?> beanclass = (Class<?>) bean;
		// The type is checked only when creating from a Class; stored instances are returned
		// unchecked.
		if (!clazz.isAssignableFrom(beanclass))
		{
			throw new BeanNotOfRequiredTypeException(beanName, clazz, (Class<T>) beanclass);
		}

		T ret = createNewBeanInstance(beanName, beanclass, clazz, registerSingleton);

		return ret;
	}

	@SuppressWarnings("unchecked")
	private static <T> T createNewBeanInstance(String beanName, Class<?> beanclass, Class<T> clazz, boolean registerSingleton)
	{
		try
		{
			// create a new instance
			T ret = (T) beanclass.newInstance();

			// set as singleton, if needed. also updates registeredBeans if it
			// was previously a prototype bean
			if (registerSingleton)
			{
				// Not null, since only classes carrying @PluginBean are put into registeredBeans.
				PluginBean ann = beanclass.getAnnotation(PluginBean.class);
				if (ann.scope().equals(ConfigurableBeanFactory.SCOPE_SINGLETON))
				{
					registeredBeans.put(beanName, ret);
				}
			}

			// autowire the fields of the object. the objects autowired got also
			// set as singleton, if needed
			// This happens after instantiating the singleton storage so that
			// multiple calls to the autowiring of the same bean do not
			// result in instantiating that bean multiple times
			autowire(ret, registerSingleton);


			return ret;
		}
		catch (Exception e)
		{
			throw new BeansException("Could not create bean '" + beanclass.getName() + "'.", e)
			{

				private static final long serialVersionUID = 1L;

				// anon implementation of the abstract BeansException
			};
		}
	}
}
