// Stand-in for the code-sharing audit annotation; it only records why a field is safe to share.
package oracle.adf.share.codesharing.audit.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface CodeSharingSafe {
  String value();
}
