package util.spec.size.format

import com.cymezo.institute.model.bean.apiV2.SpecInfoBean

/**
 * Shows a spec's allowed file size (photo_params.file_size, [min, max] in bytes) in KB, e.g.
 * "14~40KB", "≤40KB", "≥14KB", or "不限" when the spec sets no limit.
 */
object KbSizeFormatter {

    fun format(spec: SpecInfoBean): String {
        val sizes = spec.photo_params?.file_size
        val min = kb(sizes?.getOrNull(0))
        val max = kb(sizes?.getOrNull(1))
        return when {
            min != null && max != null -> "$min~${max}KB"
            max != null -> "≤${max}KB"
            min != null -> "≥${min}KB"
            else -> "不限"
        }
    }

    /** Bytes as whole KB; null, blank or 0 means no limit. */
    private fun kb(bytes: String?): Long? {
        val value = bytes?.trim()?.toDoubleOrNull() ?: return null
        if (value <= 0) return null
        return Math.round(value / 1024)
    }
}
