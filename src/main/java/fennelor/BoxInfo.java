/*
 * Type annotation kept at runtime, so reflection can read its enabled flag, its names and its
 * label; enabled defaults to true.
 */
package fennelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BoxInfo {
	boolean enabled() default true;

	String[] names() default "";

	String label() default "";
}
