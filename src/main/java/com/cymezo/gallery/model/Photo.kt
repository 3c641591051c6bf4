/*
 * Parcelable so a chosen photo can travel in an Intent or Bundle; writeToParcel and
 * createFromParcel must keep the same order, uri first, then path.
 */
package com.cymezo.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** One local image: its content uri and its file path. */
data class Photo(val uri: Uri, val path: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(source: Parcel): Photo =
            Photo(source.readParcelable(Uri::class.java.classLoader)!!, source.readString()!!)

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
