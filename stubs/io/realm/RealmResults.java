/* Stand-in for Realm's query results (io.realm.RealmResults): a list of the matched objects. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A mutable list here, while Realm's results refuse add and remove.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> rows) {
        super(rows);
    }
}
