/*
 * Registers the JAX-RS resource classes and exception mappers served under the metadata
 * application path. The Resources endpoint is added only when the MDS property allowing VBCS
 * resources is true, while the other five classes are always registered.
 */
package oracle.mds.http.vbcs;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import oracle.javatools.annotations.Concealed;
import oracle.mds.internal.MDSProperties;
import oracle.mds.internal.http.error.GenericExceptionMapper;
import oracle.mds.internal.http.error.MDSExceptionMapper;
import oracle.mds.internal.http.vbcs.VBCSRuntimeExceptionMapper;
import oracle.mds.internal.http.vbcs.v1.Customizations;
import oracle.mds.internal.http.vbcs.v1.Priors;
import oracle.mds.internal.http.vbcs.v1.Resources;

@ApplicationPath("metadata")
@Concealed
public class VBCSRestApplication extends Application {
  @Override
  public Set<Class<?>> getClasses() {
    final Set<Class<?>> classes = new HashSet<Class<?>>();
    // register resources and exception mappers
    if (MDSProperties.getVBCSAllowResources()) {
      classes.add(Resources.class);
    }
    classes.add(Customizations.class);
    classes.add(Priors.class);
    classes.add(GenericExceptionMapper.class);
    classes.add(MDSExceptionMapper.class);
    classes.add(VBCSRuntimeExceptionMapper.class);
    return classes;
  }
}
