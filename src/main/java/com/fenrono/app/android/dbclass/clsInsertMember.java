/*
 * Keeps the values of one attendee form row together with the row view that shows them. The
 * setters let an entry be changed after it is created. Only the five strings are parcelled, in the
 * order mid, id, card, name, email, so an object rebuilt from a Parcel has a null view.
 */
package com.fenrono.app.android.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrono.app.android.adt.itemview.InsertMemberView;

/**
 * One attendee typed in on the event registration screen (InsertMember), before the server
 * checks it. The row view given to the constructor is kept with it but never parcelled.
 */
public class clsInsertMember implements Parcelable {
    /** "-1" for a new entry, else the row index being edited. */
    private String mid;
    private String emenberId;
    private String emenberCar;
    private String emenbersName;
    private String emenberEamil;
    /**
     * transient only keeps the view out of Java serialization. It stays out of the Parcel because
     * writeToParcel never writes it.
     */
    private transient InsertMemberView view;

    public clsInsertMember(String mid, String emenberId, String emenberCar, String emenbersName,
                           String emenberEamil, InsertMemberView view) {
        // The arguments are stored as given, with no null or format checks, so empty or malformed
        // values pass through unchanged until the server checks them.
        this.mid = mid;
        this.emenberId = emenberId;
        this.emenberCar = emenberCar;
        this.emenbersName = emenbersName;
        this.emenberEamil = emenberEamil;
        this.view = view;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /** Membership number; "" for a guest. */
    public String getEmenberId() {
        return emenberId;
    }

    public void setEmenberId(String emenberId) {
        this.emenberId = emenberId;
    }

    /** ID card number. */
    public String getEmenberCar() {
        return emenberCar;
    }

    public void setEmenberCar(String emenberCar) {
        this.emenberCar = emenberCar;
    }

    public String getEmenbersName() {
        return emenbersName;
    }

    public void setEmenbersName(String emenbersName) {
        this.emenbersName = emenbersName;
    }

    public String getEmenberEamil() {
        return emenberEamil;
    }

    public void setEmenberEamil(String emenberEamil) {
        this.emenberEamil = emenberEamil;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mid);
        dest.writeString(emenberId);
        dest.writeString(emenberCar);
        dest.writeString(emenbersName);
        dest.writeString(emenberEamil);
    }

    /**
     * Leaves view null because it is not in the Parcel. The strings are read in the order
     * writeToParcel writes them.
     */
    protected clsInsertMember(Parcel in) {
        mid = in.readString();
        emenberId = in.readString();
        emenberCar = in.readString();
        emenbersName = in.readString();
        emenberEamil = in.readString();
    }

    public static final Creator<clsInsertMember> CREATOR = new Creator<clsInsertMember>() {
        @Override
        public clsInsertMember createFromParcel(Parcel in) {
            return new clsInsertMember(in);
        }

        @Override
        public clsInsertMember[] newArray(int size) {
            return new clsInsertMember[size];
        }
    };
}
