/*
 * Stores one aim image as a Realm object keyed by its image name, holding its X and Y offsets, a
 * type number and an enabled flag, and lets it travel in a Parcel. Every getter and setter goes
 * through a realmGet$ or realmSet$ method, which in this class reads or writes the plain field.
 * Each constructor calls realm$injectObjectContext only when the instance is a RealmObjectProxy.
 * Equality and hashing use the image name alone, matching the primary key.
 */
package com.obravex.customaim.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_obravex_customaim_model_AimRealmProxyInterface;

import java.util.Objects;

public class Aim extends RealmObject
        implements Parcelable, com_obravex_customaim_model_AimRealmProxyInterface {
    /**
     * Same text as the name of the primary-key field below.
     */
    public static String IMAGE_NAME_KEY = "imageName";

    private int type;
    /**
     * The key that equals and hashCode compare on.
     */
    @PrimaryKey
    private String imageName;
    private int offsetY;
    private int offsetX;
    private boolean enabled;

    public Aim(String imageName) {
        // Let a Realm-managed proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Only the image name is set, so offsets and type start at 0 and enabled at false.
        realmSet$imageName(imageName);
    }

    public Aim() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getType() {
        return realmGet$type();
    }

    public int getOffsetY() {
        return realmGet$offsetY();
    }

    public String getImageName() {
        return realmGet$imageName();
    }

    public int getOffsetX() {
        return realmGet$offsetX();
    }

    // Pro images and ic_26 / ic_29 are excluded
    public Boolean isSelectable() {
        // Matching is by substring, so a name such as "profile_1" also gives false because it
        // contains "pro"; a null image name throws here.
        return !realmGet$imageName().contains("pro") && !realmGet$imageName().contains("ic_26")
                && !realmGet$imageName().contains("ic_29");
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public void setOffsetY(int offsetY) {
        realmSet$offsetY(offsetY);
    }

    public void setEnabled(boolean enabled) {
        realmSet$enabled(enabled);
    }

    public void setOffsetX(int offsetX) {
        realmSet$offsetX(offsetX);
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain Aim with the
        // same name.
        if (o == null || getClass() != o.getClass()) return false;
        Aim aim = (Aim) o;
        // Throws if this object's image name is null.
        return realmGet$imageName().equals(aim.realmGet$imageName());
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public String realmGet$imageName() {
        return imageName;
    }

    @Override
    public int hashCode() {
        // Hashes the same single value that equals compares, so equal objects get equal hashes.
        return Objects.hash(realmGet$imageName());
    }

    @Override
    public int realmGet$offsetX() {
        return offsetX;
    }

    @Override
    public void realmSet$offsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$imageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public int realmGet$offsetY() {
        return offsetY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, offsetX, offsetY, type, enabled; the Parcel constructor must read
        // in exactly this order.
        dest.writeString(realmGet$imageName());
        dest.writeInt(realmGet$offsetX());
        dest.writeInt(realmGet$offsetY());
        dest.writeInt(realmGet$type());
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(realmGet$enabled() ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public void realmSet$offsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    protected Aim(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$imageName(in.readString());
        realmSet$offsetX(in.readInt());
        realmSet$offsetY(in.readInt());
        realmSet$type(in.readInt());
        // Any nonzero byte reads as true.
        realmSet$enabled(in.readByte() != 0);
    }

    public static final Creator<Aim> CREATOR = new Creator<Aim>() {
        @Override
        public Aim createFromParcel(Parcel in) {
            return new Aim(in);
        }

        @Override
        public Aim[] newArray(int size) {
            return new Aim[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no special objects such as file descriptors.
        return 0;
    }

}
