/*
 * Runtime-visible marker for types; writing it bare gives value true.
 */
package fennelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Enabled {
    boolean value() default true;
}
