/*
 * Runtime-retained annotation, allowed only on types, that carries an array of string tags
 * readable by reflection.
 */
package fennelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.RUNTIME)
@Target(value =  ElementType.TYPE)
public @interface FormatTag {
public String[] value();
}
