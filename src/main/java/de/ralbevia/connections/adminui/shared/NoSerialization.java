package de.ralbevia.connections.adminui.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotate fields with this annotation if they should not be serilized This way
 * it's possible to parse classes which contain references to classes that are
 * not serializable at all this way custom serialization can be implemented that
 * fits better to the needs
 * 
 * 
 */
@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface NoSerialization {

}
