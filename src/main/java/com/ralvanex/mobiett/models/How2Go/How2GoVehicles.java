/*
 * Parcelable set of per-mode counts for a route: bus, metro, tram, ferry, ido, dentur, turyol and
 * walk. The only constructor is private and reads from a parcel, so CREATOR is the one in-language
 * way to build an instance. Only walk can be changed afterwards.
 */
package com.ralvanex.mobiett.models.How2Go;

import android.os.Parcel;
import android.os.Parcelable;

public class How2GoVehicles implements Parcelable {

    private int bus;
    private int metro;
    private int tram;
    private int ferry;
    private int ido;
    private int dentur;
    private int turyol;
    private int walk;

    /**
     * The eight ints are read in the same fixed order writeToParcel uses. If ferry were written
     * but not read, for example, ido would receive ferry's value and each later count would shift
     * by one.
     */
    private How2GoVehicles(Parcel in) {
        bus = in.readInt();
        metro = in.readInt();
        tram = in.readInt();
        ferry = in.readInt();
        ido = in.readInt();
        dentur = in.readInt();
        turyol = in.readInt();
        walk = in.readInt();
    }

    public int getBus() {
        return bus;
    }

    public int getDentur() {
        return dentur;
    }

    public int getFerry() {
        return ferry;
    }

    public int getIdo() {
        return ido;
    }

    public int getMetro() {
        return metro;
    }

    public int getTram() {
        return tram;
    }

    public int getTuryol() {
        return turyol;
    }

    public int getWalk() {
        return walk;
    }

    /**
     * This is the only setter, so walk is the only count that can change after unparcelling.
     */
    public void setWalk(int walk) {
        this.walk = walk;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(bus);
        parcel.writeInt(metro);
        parcel.writeInt(tram);
        parcel.writeInt(ferry);
        parcel.writeInt(ido);
        parcel.writeInt(dentur);
        parcel.writeInt(turyol);
        parcel.writeInt(walk);
    }

    public static final Creator<How2GoVehicles> CREATOR = new Creator<How2GoVehicles>() {
        @Override
        public How2GoVehicles createFromParcel(Parcel in) {
            return new How2GoVehicles(in);
        }

        @Override
        public How2GoVehicles[] newArray(int size) {
            return new How2GoVehicles[size];
        }
    };
}
