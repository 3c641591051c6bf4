package com.cymezo.institute.config

/**
 * The prices (cents) of the e-photo preview, read and set by name; they live in AppConfig.instance.
 */
object PriceConfig {
    private val config get() = AppConfig.instance

    /** one e-photo on the spec's background */
    @JvmStatic fun basePrice(): Int = config.elePrice
    /** e-photo on every background */
    @JvmStatic fun multiPrice(): Int = config.multipleBackgroundPrice
    /** e-photo with changed clothes */
    @JvmStatic fun clothesPrice(): Int = config.changeClothePrice
    /** e-photo with changed clothes on every background */
    @JvmStatic fun multiClothesPrice(): Int = config.changeClotheMultiBackgroundPrice
    /** print layout with changed clothes */
    @JvmStatic fun printClothesPrice(): Int = config.changeClothePrintPrice
    /** insurance service */
    @JvmStatic fun insurancePrice(): Int = config.insuranceServicePrice
    /** specs the insurance service is offered for */
    @JvmStatic fun specIds(): List<Int> = config.insuranceServiceSpecIds
    @JvmStatic fun userId(): String = config.userId
    @JvmStatic fun userToken(): String = config.token

    @JvmStatic fun setElecDgPrice(price: Int) { config.elePrice = price }
    @JvmStatic fun setCutDgPrice(price: Int) { config.cutPrice = price }
    @JvmStatic fun setMaterialPrice(price: Int) { config.changeBackgroundPrice = price }
    @JvmStatic fun setMultipleMaterialPrice(price: Int) { config.changeMultiBackgroundPrice = price }
    @JvmStatic fun setCutAndSpecPrice(price: Int) { config.changeBgAndCutPrice = price }
    @JvmStatic fun setPrintChatId(id: Int) { config.printPlatformId = id }
    @JvmStatic fun setMulBgPrice(price: Int) { config.multipleBackgroundPrice = price }
    @JvmStatic fun setChangeClothesPrice(price: Int) { config.changeClothePrice = price }
    @JvmStatic fun setChangeClotheMultiBgPrice(price: Int) { config.changeClotheMultiBackgroundPrice = price }
    @JvmStatic fun setChangeClothePrintPrice(price: Int) { config.changeClothePrintPrice = price }
}
