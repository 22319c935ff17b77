package de.ralbevia.connections.adminui.shared.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * tag this to fields in JSONSerializables which shall not be parsed into JSON or will not be parsed correctly.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IsNotJsonSerializableField {

}
