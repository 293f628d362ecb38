/*
 * An immutable user record of a username and an id, which can travel through an Intent or Bundle
 * as a Parcelable. writeToParcel writes the username and then the id. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.twitter.sdk.android.core;

import android.os.Parcel;
import android.os.Parcelable;

public class TwitterMe2 implements Parcelable {

    public final String username;
    public final String id;

    @Override
    public int describeContents() {
        return 0;
    }

    public TwitterMe2(String username, String id) {
        this.username = username;
        this.id = id;
    }

    private TwitterMe2(Parcel source) {
        username = source.readString();
        id = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(id);
    }

    @Override
    public String toString() {
        return "authToken=," +
                "username=" + username +
                ",id=" + id;
    }

    public static final Parcelable.Creator<TwitterMe2> CREATOR = new Parcelable.Creator<TwitterMe2>() {
        public TwitterMe2 createFromParcel(Parcel source) {
            return new TwitterMe2(source);
        }

        public TwitterMe2[] newArray(int size) {
            return new TwitterMe2[size];
        }
    };
}
