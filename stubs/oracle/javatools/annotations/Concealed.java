// Stand-in for the tools annotation that marks a class as hidden from documentation; it has no effect.
package oracle.javatools.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Concealed {
}
