/*
 * Runtime-visible type annotation with four boolean flags; by default a type is enabled and
 * streamed, but neither seekable nor cached.
 */
package fennelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ProcessingFlags {
    boolean enabled() default true;

    boolean streamed() default true;

    boolean seekable() default false;

    boolean cached() default false;
}
