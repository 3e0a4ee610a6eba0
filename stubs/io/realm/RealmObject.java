/* Stand-in for Realm's model base class (io.realm.RealmObject). */
package io.realm;

/**
 * Has none of Realm's instance methods, such as isValid or deleteFromRealm.
 */
public abstract class RealmObject {
}
