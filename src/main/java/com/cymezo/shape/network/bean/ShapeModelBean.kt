package com.cymezo.shape.network.bean

/** Model photos of the portrait camera. */
class ShapeModelBean(val models: List<GroundValue>? = null) {
    /** One model photo; isSelected marks the one shown as the pose to copy. */
    class GroundValue(val modelUrl: String = "", var isSelected: Boolean = false)
}
