/*
 * Resolves a bean by name and type, first from the Spring application context and then, if that
 * lookup throws, from PluginBeanFactory. When both lookups fail, it gathers the names known to
 * both sources and logs whether the name exists with another type, then throws a SharedException.
 * The context is supplied through setApplicationContext, which Spring calls on this
 * ApplicationContextAware bean before the bean is used.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.BeanService;
import de.ralbevia.connections.adminui.service.PluginBeanFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This spring bean provides a collection of methods with which spring beans can be fetched.
 */
@Service("beanService")
@Scope("singleton")
public class BeanServiceImpl implements BeanService, ApplicationContextAware {

    private static final Log log = LogFactory.getLog(BeanServiceImpl.class);

    private ApplicationContext applicationContext;

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BeanService#getBean(java.lang.String, java.lang.Class)
      */
    @Override
    public <T> T getBean(String beanName, Class<T> beanClazz) throws Exception {
        T ret = null;
        try {
            // Spring's typed getBean throws both when the name is unknown and when the bean has
            // another type, and either case sends the lookup on to the plugins.
            ret = applicationContext.getBean(beanName, beanClazz);
            return ret;
        } catch (Exception e) {
            // Not an issue since this happens for beans in the plugins.
            log.trace(e.getMessage(), e);
            try {
                ret = PluginBeanFactory.getBean(beanName, beanClazz);
                return ret;
            } catch (Exception e2) {
                String[] beanNames = applicationContext.getBeanDefinitionNames();
                Set<String> names = PluginBeanFactory.getRegisteredBeanNames();
                // A null set from the plugin factory is replaced so that the context's bean names
                // can still be collected.
                if (names == null) {
                    names = new HashSet<String>();
                }

                if (beanNames != null) {
                    for (String b : beanNames) {
                        names.add(b);
                    }
                }
                log.trace("Available beans: " + names);
                // This branch only adds diagnostics to the log; the exception below is thrown in
                // either case.
                if (names.contains(beanName)) {
                    log.trace("The available beans do contain beanname '"
                            + beanName
                            + "', but the bean is not of type " + beanClazz
                            + ". Type: "
                            + (applicationContext.containsBean(beanName)
                                    ? applicationContext.getBean(beanName).getClass()
                                    : "plugin bean"));
                }

                throw new SharedException("",
                        "There is no bean '"
                                + beanName
                                + "' registered either in the application or in the plugins.");
            }
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }
}
