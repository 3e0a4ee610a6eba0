/*
 * Stand-in for the Realm database (io.realm), whose native library can't load on this JVM. It
 * keeps objects in memory for the life of the process; queries filter the stored objects for real.
 * Only the members the app calls.
 */
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();

    private boolean closed;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** A snapshot of the class's stored objects, to filter. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        synchronized (TABLES) {
            for (Object row : table(clazz)) {
                rows.add(clazz.cast(row));
            }
        }
        return new RealmQuery<>(clazz, rows);
    }

    /** Runs the transaction; transactions of all threads run one at a time. */
    public void executeTransaction(Transaction transaction) {
        // A transaction that throws keeps the changes it made before the throw, unlike Realm,
        // which cancels them.
        synchronized (TABLES) {
            transaction.execute(this);
        }
    }

    /** Stores a new object with the given primary key; a key already stored is refused. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        // No write transaction is required here, whereas Realm throws IllegalStateException when
        // createObject runs outside one.
        Field keyField = primaryKeyField(clazz);
        synchronized (TABLES) {
            for (Object row : table(clazz)) {
                if (Objects.equals(RealmQuery.read(keyField, row), primaryKeyValue)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            try {
                E object = clazz.getDeclaredConstructor().newInstance();
                keyField.set(object, primaryKeyValue);
                table(clazz).add(object);
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + clazz.getName(), e);
            }
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (TABLES) {
            table(clazz).clear();
        }
    }

    @Override
    public void close() {
        // Only sets the flag, so later calls still work, while Realm refuses any use of a closed
        // instance.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private static List<Object> table(Class<?> clazz) {
        List<Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
