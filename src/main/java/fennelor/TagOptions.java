/*
 * A runtime-readable type annotation with one boolean option, extendedHeader, which is false
 * unless set.
 */
package fennelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Options of an ID3v2 tag type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TagOptions {
    boolean extendedHeader() default false;
}
