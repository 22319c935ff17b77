package de.ralbevia.connections.adminui.shared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for fields that contain a non serializable Reference to classes,
 * which are really needed Reference will be copied but content wont be
 * copied .... e.g. Reference to Uuid mapper, which is needed for all
 * serialized commands, but not in the UUimapper class itself
 * 
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface NoDeepSerialization {

}
