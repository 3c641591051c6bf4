package com.cymezo.institute.config

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import com.cymezo.institute.IDApplication
import com.cymezo.institute.common.FairLevelPresets
import com.cymezo.institute.model.bean.apiV2.FairLevel
import java.io.File
import java.util.UUID

/**
 * The app's settings: where photos are saved, the user's identity (a user id and token made on
 * first start and kept in the preferences), the prices (cents) with local defaults that
 * HomePresenter replaces with the server's (app switch), and the home pop-up message.
 */
class AppConfig private constructor() {

    /** folder the made photos are saved in */
    var folderPath: String = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "专业证件照"
    ).path

    var token: String = pref(KEY_TOKEN)
    var userId: String = pref(KEY_USER_ID)

    var elePrice: Int = 990
    var cutPrice: Int = 500
    var changeBackgroundPrice: Int = 500
    var changeMultiBackgroundPrice: Int = 990
    var changeBgAndCutPrice: Int = 990
    var printPlatformId: Int = 1
    var multipleBackgroundPrice: Int = 1490
    var changeClothePrice: Int = 1490
    var changeClotheMultiBackgroundPrice: Int = 1990
    var changeClothePrintPrice: Int = 500
    var defaultBeautyLevel: Int = 0
    var serverBeautyVersion: Int = 0
    var halfBodyPrice: Int = 1990
    var halfBodyMultiBackgroundPrice: Int = 2990
    var weddingElePrice: Int = 1990
    var insuranceServiceSpecIds: List<Int> = emptyList()
    var insuranceServicePrice: Int = 300
    var homePop: Boolean = false
    var homeMessageTitle: String = ""
    var homeMessage: String = ""

    /** fee of a portrait (shape) photo on every background (ShapeSaveIntentAction, backNumber -1) */
    fun fee(): Int = halfBodyMultiBackgroundPrice

    companion object {
        private const val PREFS = "app_config"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_FIRST_CLOTHES = "first_clothes"

        @JvmStatic
        val instance: AppConfig by lazy { AppConfig() }

        @JvmStatic
        val priceConfig: PriceConfig
            get() = PriceConfig

        private fun prefs(): SharedPreferences? =
                IDApplication.context()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /**
         * The stored value of an identity key; made (random) and stored on first use.
         */
        private fun pref(key: String): String {
            val prefs = prefs()
            val value = prefs?.getString(key, null)
            if (value != null) return value
            val made = UUID.randomUUID().toString().replace("-", "")
            prefs?.edit()?.putString(key, made)?.apply()
            return made
        }

        /** price of replacing the background with one colour */
        @JvmStatic
        val price: Int
            get() = instance.changeBackgroundPrice

        /** price of replacing the background with every colour */
        @JvmStatic
        val multiPrice: Int
            get() = instance.changeMultiBackgroundPrice

        /** price of a portrait (shape) photo */
        @JvmStatic
        fun basePrice(): Int = instance.halfBodyPrice

        /** price of a portrait (shape) photo on every background */
        @JvmStatic
        fun multiPrice(): Int = instance.halfBodyMultiBackgroundPrice

        @JvmStatic
        fun getClothePrice(): Int = instance.changeClothePrice

        @JvmStatic
        fun getCropPrice(): Int = instance.cutPrice

        /** price of a wedding photo */
        @JvmStatic
        fun marryFee(): Int = instance.weddingElePrice

        /** true until the user has changed clothes once (kept in the preferences) */
        @JvmStatic
        fun isFirstClothes(): Boolean = prefs()?.getBoolean(KEY_FIRST_CLOTHES, true) ?: true

        @JvmStatic
        fun setFirstClothes(first: Boolean) {
            prefs()?.edit()?.putBoolean(KEY_FIRST_CLOTHES, first)?.apply()
        }

        /** beauty is made by the server (not by the local library) when it has a beauty version */
        @JvmStatic
        fun isServerBeauty(): Boolean = instance.serverBeautyVersion > 0

        /**
         * The beauty levels used by default (as the beauty library's type): the basic preset at the
         * server's default level.
         */
        @JvmStatic
        fun fairLevel(): com.braviro.FairLevel {
            val level = instance.defaultBeautyLevel
            val preset: FairLevel = if (level > 0) FairLevelPresets.basicFairLevel().copy(skinwhite = level, skinsoft = level)
            else FairLevelPresets.basicFairLevel()
            return preset.toJniBean()
        }

        @JvmStatic
        fun token(): String = instance.token

        @JvmStatic
        fun userKey(): String = instance.userId

        @JvmStatic
        fun authToken(): String = instance.token

        @JvmStatic
        fun authUser(): String = instance.userId

        @JvmStatic
        fun homePop(): Boolean = instance.homePop

        @JvmStatic
        fun homeMessage(): String = instance.homeMessage

        @JvmStatic
        fun homeMessageTitle(): String = instance.homeMessageTitle
    }
}
