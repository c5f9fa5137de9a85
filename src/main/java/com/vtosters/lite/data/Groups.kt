package com.vtosters.lite.data

import com.vk.dto.group.Group

/** The communities of the signed-in user that are known, with the user's admin level in each. */
object Groups {
    private val groups = LinkedHashMap<Group, Int>()

    @JvmStatic
    fun put(group: Group, adminLevel: Int) {
        groups[group] = adminLevel
    }

    /** Adds to [out] the communities where the user's admin level is at least [minLevel]. */
    @JvmStatic
    fun loadGroups(out: ArrayList<Group>, minLevel: Int) {
        groups.filter { it.value >= minLevel }.keys.forEach { out.add(it) }
    }

    @JvmStatic
    fun getById(id: Int): Group? = groups.keys.firstOrNull { it.id == id }
}
