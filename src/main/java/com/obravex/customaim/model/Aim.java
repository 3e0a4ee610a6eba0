package com.obravex.customaim.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.w0_2;

import java.util.Objects;

/**
 * Realm model for one aim image; equality rests on the image name alone.
 */
public class Aim extends RealmObject implements Parcelable, w0_2 {
    public static String IMAGE_NAME_KEY = "imageName";

    private int type;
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
        r(imageName);
    }

    public Aim() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getType() {
        return c();
    }

    public int getOffsetY() {
        return t();
    }

    public String getImageName() {
        return g();
    }

    public int getOffsetX() {
        return i();
    }

    // Pro images and ic_26 / ic_29 are excluded
    public Boolean isSelectable() {
        // Plain substring tests, so any name containing these also fails, such as "ic_260" or
        // "improved".
        return !g().contains("pro") && !g().contains("ic_26") && !g().contains("ic_29");
    }

    public void setType(int type) {
        f(type);
    }

    public void setOffsetY(int offsetY) {
        y(offsetY);
    }

    public void setEnabled(boolean enabled) {
        o(enabled);
    }

    public void setOffsetX(int offsetX) {
        m(offsetX);
    }

    @Override
    public int c() {
        return type;
    }

    /**
     * Only the image name counts, so aims that differ in offsets, type or enabled state are equal;
     * keep this in step with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Aim aim = (Aim) o;
        return g().equals(aim.g());
    }

    @Override
    public void f(int type) {
        this.type = type;
    }

    @Override
    public String g() {
        return imageName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(g());
    }

    @Override
    public int i() {
        return offsetX;
    }

    @Override
    public void m(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void o(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void r(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public int t() {
        return offsetY;
    }

    /**
     * Write order must match the reads in Aim(Parcel): name, offsetX, offsetY, type, then enabled
     * as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(g());
        dest.writeInt(i());
        dest.writeInt(t());
        dest.writeInt(c());
        dest.writeByte(x() ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean x() {
        return enabled;
    }

    @Override
    public void y(int offsetY) {
        this.offsetY = offsetY;
    }

    protected Aim(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        r(in.readString());
        m(in.readInt());
        y(in.readInt());
        f(in.readInt());
        // Any nonzero byte reads as enabled; writeToParcel only writes 1 or 0.
        o(in.readByte() != 0);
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
        return 0;
    }

}
