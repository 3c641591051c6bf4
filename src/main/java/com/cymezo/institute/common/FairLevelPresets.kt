package com.cymezo.institute.common

import com.cymezo.institute.model.bean.apiV2.FairLevel

/**
 * Beauty level presets.
 */
class FairLevelPresets {
    companion object {
        /** "basic beauty": light eye enlarging, whitening, smoothing, brightening and face lift */
        @JvmStatic
        fun basicFairLevel(): FairLevel = FairLevel(
                leyelarge = 20, reyelarge = 20, mouthlarge = 0,
                skinwhite = 30, skinsoft = 40, coseye = 20, facelift = 20
        )
    }
}
