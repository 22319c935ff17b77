package de.ralbevia.connections.adminui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used by classes in the Plugins to specify a GWT-Service, its scope and to be
 * able to access by @autowired
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginBean {

    // These are the values accepted for scope(). They match Spring's singleton and prototype scope
    // names.
    public static final String SCOPE_SINGLETON = "singleton";
    public static final String SCOPE_PROTOTYPE = "prototype";

    // A bean is a singleton unless its plugin class asks for prototype scope.
    public static final String SCOPE_DEFAULT = SCOPE_SINGLETON;

    /**
     * the name, that this bean will need to have to be used in autowiring
     */
    String name() default "";

    /**
     * Scope of the bean: either prototype (a new concrete component each time)
     * or singleton (a reused one).
     */
    String scope() default SCOPE_DEFAULT ;

    /**
     * Name of the spring bean that will implement the java-side functionality of
     * the bean.
     */
    String gwtName();


}
