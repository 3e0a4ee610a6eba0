/*
 * Builds a user agent string of space-separated name/version pairs: libraries injected as a set
 * are formatted once into a fixed base at construction, and libraries from LibraryRegistry are
 * formatted again on each getUserAgent call and appended after it.
 */
package useragent;

import java.util.Iterator;
import java.util.Set;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

/**
 * Combines the base user agent with the ones provided by our registry.
 */
public class UserAgentProvider implements UserAgent {
    private final String baseUserAgent;
    private final LibraryRegistry registry;

    UserAgentProvider(Set<LibraryInfo> libraries,
                         LibraryRegistry registry) {
        baseUserAgent = formatLibraries(libraries);
        this.registry = registry;
    }

    public static Component<UserAgent> component() {
        return Component.builder(UserAgent.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory((container) -> new UserAgentProvider(
                        ((ComponentContainer) container).setOf(LibraryInfo.class),
                        LibraryRegistry.getInstance()))
                .build();
    }

    /**
     * Joins each entry as name/version with one space between entries and none trailing, in the
     * set's iteration order; for names a and b with versions 1 and 2 it yields "a/1 b/2", and an
     * empty set gives an empty string.
     */
    private static String formatLibraries(Set<LibraryInfo> libraries) {
        StringBuilder userAgent = new StringBuilder();
        Iterator<LibraryInfo> iter = libraries.iterator();
        while (iter.hasNext()) {
            LibraryInfo info = iter.next();
            userAgent.append(info.getName()).append('/').append(info.getVersion());
            if (iter.hasNext()) {
                userAgent.append(' ');
            }
        }
        return userAgent.toString();
    }

    @Override
    public String getUserAgent() {
        Set<LibraryInfo> libraries = registry.getLibraries();
        // With no registry entries the base is returned unchanged, so no separating space is
        // added.
        if (libraries.isEmpty()) {
            return baseUserAgent;
        } else {
            return baseUserAgent + ' ' + formatLibraries(registry.getLibraries());
        }
    }
}
