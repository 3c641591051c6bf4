/*
 * Wraps several SharedPreferences files in synchronized properties and methods that store small
 * flags, counters, a phone number, contact fields and string lists. Each call fetches its
 * preferences file by name from the held Context, so all state lives in those files and none in
 * the object. String lists are stored as one JSON array string per key, and per-key counters as
 * one JSON object string, both through fastjson. Every update reads the whole value, changes it in
 * memory and writes it back. The edit { } blocks and the explicit apply() calls update the
 * in-memory copy at once and persist in the background.
 */
package com.cymezo.IDPhotoVerify.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.core.content.edit
import com.alibaba.fastjson.JSON
import java.util.HashMap

class SpTool(private val context: Context) {
    /**
     * Returns every entry in the composing_info file, cast to String values. putComposingInfo
     * writes the name, phone and address keys. The map is empty if nothing has been stored yet.
     */
    val composingInfo: Map<String/*SharedPreferences的key*/, String/*SharedPreferences的value*/>
        @Synchronized get() {
            val sharedPreferences = context.getSharedPreferences(COMPOSING_INFO_, Context.MODE_PRIVATE)
            return sharedPreferences.all as Map<String, String>
        }
    /**
     * Reads the flag written by putPreviewBoolean and gives false until that method has stored a
     * value.
     */
    val boolean: Boolean
        @Synchronized get() {
            val preview: SharedPreferences = context.getSharedPreferences(PREVIEW_TIP_CACHE, Context.MODE_PRIVATE)
            return preview.getBoolean(PREVIEW_TIP_CACHE_KEY, false)
        }
    /**
     * Gives the supplied default until putPhoneNumber stores a number. Because that default is
     * non-null, the !! passes when the key is absent.
     */
    val phoneNumber: String
        @Synchronized get() {
            val phoneNumberSP = context.getSharedPreferences(PHONE_NUMBER, Context.MODE_PRIVATE)
            return phoneNumberSP.getString("number", "18000000000")!!
        }
    /**
     * Defaults to true. putCoverBoolean writes this flag in the SP_CACHE_NAME file.
     */
    val coverBoolean: Boolean
        @Synchronized get() {
            val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            return complianceDetectionSP.getBoolean(COVER_DISPLAY, true)
        }
    /**
     * Returns 1 until setSearchDialog stores 0. No member of this class stores 1 again.
     */
    val searchDialog: Int
        @Synchronized get() {
            val searchDialogSP = context.getSharedPreferences(SEARCH_DIALOG, Context.MODE_PRIVATE)
            return searchDialogSP.getInt("search_dialog_switch", 1)
        }
    /**
     * Reads the MARKET_COMMENT flag that the one-argument putBoolean writes, and defaults to
     * false.
     */
    val previewBoolean: Boolean
        @Synchronized get() {
            val marketCommentSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            return marketCommentSP.getBoolean(MARKET_COMMENT, false)
        }
    /**
     * Reads the value written by putInteger and defaults to 1.
     */
    val switchFlag: Int
        @Synchronized get() {
            val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            return complianceDetectionSP.getInt(SHARE_CONTAINER_SWITCH, 1)
        }
    /**
     * Both a missing value and an empty string give a fresh empty ArrayList rather than a parse of
     * blank text.
     */
    var cacheSearchWord: List<String>
        @Synchronized get() {
            val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            val searchWords = complianceDetectionSP.getString(CACHE_SEARCH_WORD, null)
            return if (searchWords.isNullOrEmpty()) ArrayList()
            else JSON.parseArray(searchWords, String::class.java)
        }
        /**
         * Serializes the whole list and replaces the stored array. Entries are not merged with
         * earlier ones.
         */
        @Synchronized set(lists) {
            val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            val searchWords = JSON.toJSONString(lists)
            complianceDetectionSP.edit {
                putString(CACHE_SEARCH_WORD, searchWords)
            }
        }
    /**
     * Reads the array that addLocalOrder, deleteLocalOrder and saveLocalOrders maintain. Because
     * addLocalOrder inserts at index 0, the newest ids come first. The empty-string default yields
     * an empty list.
     */
    val localOrders: MutableList<String>
        @Synchronized get() {
            val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            val list = complianceDetectionSP.getString(LOCAL_ORDER_LIST, "")
            return if (list == "") {
                ArrayList()
            } else {
                JSON.parseArray(list, String::class.java)
            }
        }
    /**
     * The print-order counterpart of localOrders, maintained by addLocalOrderPrint and
     * saveLocalPrintOrders.
     */
    val localPrintOrders: MutableList<String>
        @Synchronized get() {
            val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
            val list = complianceDetectionSP.getString(LOCAL_ORDER_PRINT_LIST, "")
            return if (list == "") {
                ArrayList()
            } else {
                JSON.parseArray(list, String::class.java)
            }
        }
    @Synchronized fun putComposingInfo(name: String, phone: String, address: String) {
        val contactSP = context.getSharedPreferences(COMPOSING_INFO_, 0)
        contactSP.getAll().let {
            if (it.containsKey("name")) {
                it.remove("name")
            }
            if (it.containsKey("phone")) {
                it.remove("phone")
            }
            if (it.containsKey("address")) {
                it.remove("address")
            }
        }
        // The three putString calls overwrite any earlier values for these keys and leave other
        // keys in the file untouched.
        contactSP.edit {
            putString("name", name)
            putString("phone", phone)
            putString("address", address)
        }
    }
    @Synchronized fun putCoverBoolean(flag: Boolean) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        complianceDetectionSP.edit { putBoolean(COVER_DISPLAY, flag) }
    }
    @Synchronized fun putPreviewBoolean(flag: Boolean) {
        val preview: SharedPreferences = context.getSharedPreferences(PREVIEW_TIP_CACHE, Context.MODE_PRIVATE)
        preview.edit { putBoolean(PREVIEW_TIP_CACHE_KEY, flag) }
    }
    @Synchronized fun putPhoneNumber(number: String) {
        val phoneNumberSP = context.getSharedPreferences(PHONE_NUMBER, Context.MODE_PRIVATE)
        phoneNumberSP.edit { putString("number", number) }
    }
    /**
     * Writes the SHARE_CONTAINER_SWITCH value that switchFlag reads back.
     */
    @Synchronized fun putInteger(text: Int) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        complianceDetectionSP.edit {
            putInt(SHARE_CONTAINER_SWITCH, text)
        }
    }
    @Synchronized fun putBoolean(flag: Boolean?) {
        val marketCommentSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        marketCommentSP.edit {
            // A null flag throws NullPointerException inside the edit block before apply runs, so
            // nothing is written.
            putBoolean(MARKET_COMMENT, flag!!)
        }
    }
    /**
     * After this call, searchDialog returns 0.
     */
    @Synchronized fun setSearchDialog() {
        val searchDialogSP = context.getSharedPreferences(SEARCH_DIALOG, Context.MODE_PRIVATE)
        searchDialogSP.edit {
            putInt("search_dialog_switch", 0)
        }
    }
    /**
     * Uses the order id itself as the key in the SP_CACHE_NAME file, and getBoolean reads it back.
     * A null flag throws before anything is written, as in the one-argument overload.
     */
    @Synchronized fun putBoolean(orderId: String, flag: Boolean?) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        complianceDetectionSP.edit { putBoolean(orderId, flag!!) }
    }
    /**
     * Returns false for any id that has never been stored.
     */
    @Synchronized fun getBoolean(orderId: String): Boolean {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        return complianceDetectionSP.getBoolean(orderId, false)
    }
    /**
     * Reads the stored array, puts a new id at the front and writes the array back. For example,
     * stored ["b","a"] plus "c" becomes ["c","b","a"]. Adding "b" again changes nothing and skips
     * the write, so ids stay unique.
     */
    @Synchronized fun addLocalOrder(orderId: String) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val list = complianceDetectionSP.getString(LOCAL_ORDER_LIST, "")
        val listNow: MutableList<String> = if (list == "") {
            ArrayList()
        } else {
            JSON.parseArray(list, String::class.java)
        }
        if (!listNow.contains(orderId)) {
            listNow.add(0, orderId)
            complianceDetectionSP.edit().putString(LOCAL_ORDER_LIST, JSON.toJSONString(listNow)).apply()
        }
    }
    /**
     * Same insert-at-front, skip-duplicate logic as addLocalOrder, applied to
     * LOCAL_ORDER_PRINT_LIST.
     */
    @Synchronized fun addLocalOrderPrint(orderPrintId: String) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val list = complianceDetectionSP.getString(LOCAL_ORDER_PRINT_LIST, "")
        val listNow: MutableList<String> = if (list == "") ArrayList()
            else JSON.parseArray(list, String::class.java)
        if (!listNow.contains(orderPrintId)) {
            listNow.add(0, orderPrintId)
            complianceDetectionSP.edit().putString(LOCAL_ORDER_PRINT_LIST, JSON.toJSONString(listNow)).apply()
        }
    }
    /**
     * Removes every stored id that appears in orderList. It returns without writing when the
     * stored string is empty or the array has no entries. Ids in orderList that are not stored are
     * ignored.
     */
    @Synchronized fun deleteLocalOrder(orderList: List<String>) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val list = complianceDetectionSP.getString(LOCAL_ORDER_LIST, "")
        if ("" == list) {
            return
        }
        val listNow = JSON.parseArray(list, String::class.java)
        if (listNow.size == 0) {
            return
        }
        // walk backwards so a removal does not shift entries not yet visited
        for (i in listNow.indices.reversed()) {
            // Traced example: stored ["c","b","a"] with orderList ["a","c"]. At i=2, "a" matches
            // and is removed. At i=1, "b" is kept. At i=0, "c" is removed. The result is ["b"].
            for (j in orderList.indices) {
                if (listNow[i] == orderList[j]) {
                    listNow.removeAt(i)
                    // After removeAt(i), listNow[i] names a different entry or lies past the end,
                    // so the inner loop must stop here.
                    break
                }
            }
        }
        complianceDetectionSP.edit().putString(LOCAL_ORDER_LIST, JSON.toJSONString(listNow)).apply()
    }
    /**
     * Replaces the whole stored list in the given order, without removing duplicates.
     */
    @Synchronized fun saveLocalOrders(lists: List<String>) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val listsNow = JSON.toJSONString(lists)
        complianceDetectionSP.edit().putString(LOCAL_ORDER_LIST, listsNow).apply()
    }
    /**
     * Replaces the whole print list, like saveLocalOrders.
     */
    @Synchronized fun saveLocalPrintOrders(lists: List<String>) {
        val complianceDetectionSP = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val listsNow = JSON.toJSONString(lists)
        complianceDetectionSP.edit().putString(LOCAL_ORDER_PRINT_LIST, listsNow).apply()
    }
    /**
     * Returns the counter that changeEmailCache keeps for this key. It is 0 when the key is absent
     * or nothing has been stored.
     */
    @Synchronized fun judgeEmailNumber(key: String): Int? {
        val preference = context.getSharedPreferences(EMAIL_CACHE, Context.MODE_PRIVATE)
        val string = preference.getString(EMAIL_CACHE_KEY, "")

        val map: Map<String, Int> =
            if (TextUtils.isEmpty(string))
                HashMap()
            else
                JSON.parseObject<Map<String, Int>>(string, Map::class.java)

        // Checking containsKey first makes an unknown key return 0 instead of null.
        return if (map.containsKey(key)) map[key] else 0
    }

    /**
     * Increments the counter for this key, starting at 1 for a new key. For example, {} becomes
     * {"k":1}, then {"k":2}. The whole map is then rewritten as JSON.
     */
    @Synchronized fun changeEmailCache(key: String) {
        val preference = context.getSharedPreferences(EMAIL_CACHE, Context.MODE_PRIVATE)
        val string = preference.getString(EMAIL_CACHE_KEY, "")

        val map: MutableMap<String, Int> =
            if (TextUtils.isEmpty(string))
                HashMap()
            else
                JSON.parseObject<MutableMap<String, Int>>(string, Map::class.java)

        if (map.containsKey(key)) {
            map[key] = map[key]!! + 1
        } else {
            map[key] = 1
        }

        val value = JSON.toJSONString(map)
        preference.edit {
            putString(EMAIL_CACHE_KEY, value)
        }
    }

    /**
     * Same lookup as judgeEmailNumber, but against the map in the PREVIEW_CACHE file.
     */
    @Synchronized fun judgePreviewNumber(key: String): Int? {
        val preference = context.getSharedPreferences(PREVIEW_CACHE, Context.MODE_PRIVATE)
        val string = preference.getString(PREVIEW_CACHE_KEY, "")

        val map: Map<String, Int> =
            if (TextUtils.isEmpty(string))
                HashMap()
            else
                JSON.parseObject<Map<String, Int>>(string, Map::class.java)

        return if (map.containsKey(key)) map[key] else 0
    }

    /**
     * Increments this key's count in the preview map and rewrites the map, mirroring
     * changeEmailCache.
     */
    @Synchronized fun changePreviewCache(key: String) {
        val preference = context.getSharedPreferences(PREVIEW_CACHE, Context.MODE_PRIVATE)
        val string = preference.getString(PREVIEW_CACHE_KEY, "")

        val map: MutableMap<String, Int> =
            if (TextUtils.isEmpty(string))
                HashMap()
            else
                JSON.parseObject<MutableMap<String, Int>>(string, Map::class.java)

        if (map.containsKey(key)) {
            map[key] = map[key]!! + 1
        } else {
            map[key] = 1
        }

        val value = JSON.toJSONString(map)
        preference.edit {
            putString(PREVIEW_CACHE_KEY, value)
        }
    }

    /**
     * Drops the key, so judgePreviewNumber returns 0 for it again. The map is rewritten even when
     * the key was absent.
     */
    @Synchronized fun deletePreviewCache(key: String) {
        val preference = context.getSharedPreferences(PREVIEW_CACHE, Context.MODE_PRIVATE)
        val string = preference.getString(PREVIEW_CACHE_KEY, "")

        val map: MutableMap<String, Int> =
            if (TextUtils.isEmpty(string))
                HashMap()
            else
                JSON.parseObject<MutableMap<String, Int>>(string, Map::class.java)

        if (map.containsKey(key)) {
            map.remove(key)
        }

        val value = JSON.toJSONString(map)
        preference.edit {
            putString(PREVIEW_CACHE_KEY, value)
        }
    }

    /**
     * SP_CACHE_NAME, COMPOSING_INFO_, SEARCH_DIALOG, PHONE_NUMBER, EMAIL_CACHE, PREVIEW_CACHE and
     * PREVIEW_TIP_CACHE are file names passed to getSharedPreferences. The rest are keys inside
     * those files.
     */
    companion object {
        private val SP_CACHE_NAME = "ComplianceDetection"
        private val CACHE_SEARCH_WORD = "cache_search_word"
        private val LOCAL_ORDER_LIST = "local_order_list"
        private val LOCAL_ORDER_PRINT_LIST = "local_order_print_list"
        private val MARKET_COMMENT = "market_comment"
        private val SHARE_CONTAINER_SWITCH = "share_container_switch"

        private val COMPOSING_INFO_ = "composing_info"
        private val COVER_DISPLAY = "cover_display"

        private val SEARCH_DIALOG = "search_dialog"
        private val PHONE_NUMBER = "phone_number"
        private val EMAIL_CACHE = "email_cache"
        private val EMAIL_CACHE_KEY = "email_cache_key"

        private val PREVIEW_CACHE = "preview_cache"
        private val PREVIEW_CACHE_KEY = "preview_cache_key"

        private val PREVIEW_TIP_CACHE = "preview_tip_cache"
        private val PREVIEW_TIP_CACHE_KEY = "preview_tip_cache_key"

    }
}
