/*
 * Lists function, variable and classifier names and returns contributed properties, functions and
 * descriptors by name.
 */
package app.signature;

import java.util.Collection;
import java.util.Set;

import ea.a0_2;
import ea.u_2;

import app.naming.h;

public interface DeclarationScope {
    Set functionNames();

    a0_2 getContributedProperties(h name);

    u_2 getContributedFunctions(h name);

    Set variableNames();

    Set classifierNames();

    Collection getContributedDescriptors(h name);
}
