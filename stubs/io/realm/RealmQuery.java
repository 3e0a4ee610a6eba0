/*
 * Stand-in for Realm's query (io.realm.RealmQuery): filters a snapshot of stored objects by field
 * value. Only the members the app calls.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<E> rows;

    RealmQuery(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * A copy that does not follow later writes, unlike Realm's live results.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = field(clazz, fieldName);
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            // A field of another type never matches here, where Realm refuses the query instead.
            if (Objects.equals(read(field, row), value)) {
                kept.add(row);
            }
        }
        return new RealmQuery<>(clazz, kept);
    }

    /** A field of the model class; an unknown name is refused, as Realm does. */
    private static Field field(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                    + clazz.getSimpleName() + "'.");
        }
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
