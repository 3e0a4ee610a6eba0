/*
 * Static Realm queries over the Aim and AppInfo models. Each query runs on the Realm instance that
 * the caller passes in and keeps open.
 */
package database;

import com.obravex.customaim.model.Aim;
import com.obravex.customaim.model.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.realm.Realm;

/** The store's queries for saved aims and installed apps. */
public final class RealmAimQueries {
    private RealmAimQueries() {}

    /** The aims saved from the editor (a save marks an aim enabled), in the order saved. */
    public static List<Aim> getAllRecentAims(Realm realm) {
        // Returns Realm's live results, which follow later writes and are tied to the passed
        // realm's thread and lifetime.
        return realm.where(Aim.class).equalTo("enabled", true).findAll();
    }

    /** The stored apps not yet selected, ranked apps first by their order. */
    public static ArrayList<AppInfo> getAllAppInfos(Realm realm) {
        // Copied into an ArrayList so the list can be sorted in place. The copy no longer follows
        // later writes, and the sort is stable, so apps with equal order keep their query order.
        ArrayList<AppInfo> appInfos = new ArrayList<>(realm.where(AppInfo.class).equalTo("selected", false).findAll());
        appInfos.sort(Comparator.comparingInt(AppInfo::getOrder));
        return appInfos;
    }

    /** The apps the user has selected. */
    public static List<AppInfo> getAppInfos(Realm realm) {
        return realm.where(AppInfo.class).equalTo("selected", true).findAll();
    }

    public static AppInfo findAppInfo(Realm realm, String packageName) {
        // Returns the first match, or null when no stored app has that package name.
        return realm.where(AppInfo.class).equalTo("packageName", packageName).findFirst();
    }
}
