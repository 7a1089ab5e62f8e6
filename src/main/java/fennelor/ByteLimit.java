/*
 * Declares a runtime-visible annotation for types that carries one required long value, maxBytes.
 */
package fennelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ByteLimit {
    public long maxBytes();
}
