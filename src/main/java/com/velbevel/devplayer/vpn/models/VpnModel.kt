/*
 * Keeps a VPN profile's id, file, credential and type fields as mutable public fields. It passes
 * them between Android components as a Parcelable. The Parcel constructor reads the fields back in
 * the order writeToParcel writes them.
 */
package com.velbevel.devplayer.vpn.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One saved VPN certificate (table vpntable of VpnDatabase). ConnectVpnActivity copies it into
 * the OpenVPN library's own profile (xyz.velbevel.openvpn.VPNModel) before connecting.
 * setPath/setName are the names the import screen uses for filePath/fileName.
 */
class VpnModel() : Parcelable {
    @JvmField var id: Int = 0
    @JvmField var fileName: String? = null
    @JvmField var filePath: String? = null
    @JvmField var username: String? = null
    @JvmField var password: String? = null
    @JvmField var profileName: String? = null
    @JvmField var certificateType: String? = null

    fun setFilePath(value: String?) { filePath = value }
    fun setFileName(value: String?) { fileName = value }
    fun setPath(value: String?) = setFilePath(value)
    fun setName(value: String?) = setFileName(value)

    /**
     * The order must match writeToParcel exactly; a new field has to go in at the same position in
     * both.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        fileName = parcel.readString()
        filePath = parcel.readString()
        username = parcel.readString()
        password = parcel.readString()
        profileName = parcel.readString()
        certificateType = parcel.readString()
    }

    /**
     * writeString accepts null, so each String field may be null and reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(fileName)
        parcel.writeString(filePath)
        parcel.writeString(username)
        parcel.writeString(password)
        parcel.writeString(profileName)
        parcel.writeString(certificateType)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<VpnModel> {
        override fun createFromParcel(parcel: Parcel): VpnModel = VpnModel(parcel)
        override fun newArray(size: Int): Array<VpnModel?> = arrayOfNulls(size)
    }
}
