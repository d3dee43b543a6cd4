/*
 * Event message handed to Observer.update, pairing an event type code with an arbitrary payload
 * object. Only eventType travels through a Parcel; payload is not written, so an instance rebuilt
 * by CREATOR has a null payload.
 */
package com.quavidex.btsmart.ledshoes.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ObserverEntity implements Parcelable {
    public Object payload;
    public int eventType;

    public ObserverEntity() {
    }

    protected ObserverEntity(Parcel in) {
        eventType = in.readInt();
    }

    public static final Creator<ObserverEntity> CREATOR = new Creator<ObserverEntity>() {
        @Override
        public ObserverEntity createFromParcel(Parcel in) {
            return new ObserverEntity(in);
        }

        @Override
        public ObserverEntity[] newArray(int size) {
            return new ObserverEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
    }
}
