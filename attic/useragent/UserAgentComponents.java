package useragent;

import android.content.Context;

import components.Component;
import components.Dependency;

/**
 * Provides components to register with the library registry.
 */
public abstract class UserAgentComponents {

  /**
   * Provides a component to register a library at runtime with a name/version String pair.
   */
  public static Component<LibraryInfo> libraryInfo(String name, String version) {
    // Adds a fixed name/version to the LibraryInfo set that UserAgentProvider reads.
    return Component.intoSet(LibraryInfo.create(name, version), LibraryInfo.class);
  }

  /**
   * Function object with a single method that accepts any construction parameter and returns the
   * corresponding version String.
   */
  public interface Transformer {
    String transform(Object arg);
  }

  /**
   * Registers a library at runtime whose version is computed from the {@link Context}.
   */
  public static Component<LibraryInfo> libraryComponent(String name, Transformer transformer) {
    // The version is computed when the container builds the set. The required Context is passed to
    // the transformer.
    return Component.intoSetBuilder(LibraryInfo.class)
        .add(Dependency.required(Context.class))
        .factory(
            (container) ->
                LibraryInfo.create(name, transformer.transform(container.get(Context.class))))
        .build();
  }
}
