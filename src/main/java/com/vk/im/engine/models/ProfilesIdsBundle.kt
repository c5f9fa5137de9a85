/*
 * Holds changed profile ids in four collections, one per kind, each exposed as an Iterable.
 */
package com.vk.im.engine.models

/** The ids of the profiles that changed, by kind. */
class ProfilesIdsBundle(
    private val users: Collection<Int> = emptyList(),
    private val contacts: Collection<Int> = emptyList(),
    private val emails: Collection<Int> = emptyList(),
    private val groups: Collection<Int> = emptyList()
) {
    fun userIds(): Iterable<Int> = users
    fun contactIds(): Iterable<Int> = contacts
    fun emailIds(): Iterable<Int> = emails
    fun groupIds(): Iterable<Int> = groups
    /**
     * True when at least one of the four collections holds an id.
     */
    fun isNotEmpty() = users.isNotEmpty() || contacts.isNotEmpty() || emails.isNotEmpty() || groups.isNotEmpty()
}
