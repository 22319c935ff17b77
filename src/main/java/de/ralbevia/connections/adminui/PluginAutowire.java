package de.ralbevia.connections.adminui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to have it injected.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginAutowire {
    /**
     * Name of the spring context bean to bind the field to.
     */
    String value() default "" ;
}
