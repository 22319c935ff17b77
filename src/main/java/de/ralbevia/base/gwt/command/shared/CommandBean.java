/*
 * Defines an annotation for types that holds one required string value; runtime retention lets
 * code read it by reflection on the class.
 */
package de.ralbevia.base.gwt.command.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CommandBean {
    String value();
}
