/*
 * Stores one installed app as a Realm object keyed by package name, with its display name, a
 * selected flag and an order number, and lets it travel in a Parcel. The app icon is loaded on
 * demand from the PackageManager and cached in a plain field. The Parcel carries only the package
 * name, app name and selected flag. An unparcelled copy therefore has order 0 and no cached icon.
 * As an ItemTypeProvider it reports type 2 for a selected app whose package name is not "no", and
 * 1 otherwise.
 */
package com.obravex.customaim.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_obravex_customaim_model_AppInfoRealmProxyInterface;

import adapter.ItemTypeProvider;

import utils.Logger;

public class AppInfo extends RealmObject implements ItemTypeProvider, Parcelable,
        com_obravex_customaim_model_AppInfoRealmProxyInterface {
    private String appName;
    @PrimaryKey
    private String packageName;
    private boolean selected;
    private int order;
    /**
     * Icon cache filled by getIcon; it is neither stored through the Realm accessors nor written
     * to the Parcel.
     */
    private Drawable icon;

    public AppInfo() {
        // Let a Realm-managed proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the cached icon when present; otherwise it looks up the package's ApplicationInfo,
     * loads its icon and caches it. If the package is not installed it logs the error and returns
     * null, and since the cache stays empty the next call tries again.
     */
    public Drawable getIcon(Context context) {
        if (icon != null) return icon;
        try {
            icon = context.getPackageManager().getApplicationInfo(realmGet$packageName(), 0)
                    .loadIcon(context.getPackageManager());
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("icon", "getIcon: ", e);
            e.printStackTrace();
        }
        return null;
    }


    public String getAppName() {
        return realmGet$appName();
    }

    /**
     * Any Throwable from the accessor is logged through Logger and turned into a null result, so
     * callers must handle null.
     */
    public String getPackageName() {
        try {
            return realmGet$packageName();
        } catch (Throwable e) {
            Logger.logError(e, "realm error");
            return null;
        }
    }

    public int getOrder() {
        return realmGet$order();
    }

    public void setAppName(String appName) {
        realmSet$appName(appName);
    }

    public void setPackageName(String packageName) {
        realmSet$packageName(packageName);
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    public void setSelected(boolean selected) {
        realmSet$selected(selected);
    }


    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    /**
     * Returns 2 only when realmGet$selected() is true and the package name is not "no", else 1;
     * putting the constant first keeps a null package name from throwing.
     */
    @Override
    public int getItemType() {
        // Example: selected with "com.example.app" gives 1 + 1 = 2; selected with "no" gives 1;
        // not selected gives 1.
        return 1 + (realmGet$selected() && !"no".equals(realmGet$packageName()) ? 1 : 0);
    }

    @Override
    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String realmGet$packageName() {
        return packageName;
    }

    @Override
    public void realmSet$appName(String appName) {
        this.appName = appName;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is package name, app name, selected; order is not written.
        dest.writeString(realmGet$packageName());
        dest.writeString(realmGet$appName());
        dest.writeByte(realmGet$selected() ? (byte) 1 : (byte) 0);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String realmGet$appName() {
        return appName;
    }

    protected AppInfo(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Reads in the order writeToParcel wrote, leaving order at 0.
        realmSet$packageName(in.readString());
        realmSet$appName(in.readString());
        // Any nonzero byte reads as true.
        realmSet$selected(in.readByte() != 0);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
