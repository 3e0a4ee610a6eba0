/*
 * Declares a getter and a setter for each persisted AppInfo field. The queries use selected to
 * split apps into chosen and unchosen, and order to rank the unchosen ones.
 */
package io.realm;

/** The field accessors of the AppInfo model. */
public interface com_obravex_customaim_model_AppInfoRealmProxyInterface {
    String realmGet$appName();

    void realmSet$appName(String appName);

    String realmGet$packageName();

    void realmSet$packageName(String packageName);

    boolean realmGet$selected();

    void realmSet$selected(boolean selected);

    int realmGet$order();

    void realmSet$order(int order);
}
