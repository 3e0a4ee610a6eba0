/*
 * Declares a getter and a setter for each persisted Aim field: type, imageName, offsetX, offsetY
 * and enabled. The enabled flag is the one the recent-aims query filters on.
 */
package io.realm;

/** The field accessors of the Aim model. */
public interface com_obravex_customaim_model_AimRealmProxyInterface {
    int realmGet$type();

    void realmSet$type(int type);

    String realmGet$imageName();

    void realmSet$imageName(String imageName);

    int realmGet$offsetY();

    void realmSet$offsetY(int offsetY);

    int realmGet$offsetX();

    void realmSet$offsetX(int offsetX);

    boolean realmGet$enabled();

    void realmSet$enabled(boolean enabled);
}
