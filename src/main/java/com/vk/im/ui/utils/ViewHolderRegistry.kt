package com.vk.im.ui.utils

/** The holders that a list has bound and not yet recycled. */
class ViewHolderRegistry<T> {
    private val holders = LinkedHashSet<T>()

    fun getHolders(): Collection<T> = holders.toList()

    fun add(holder: T) = holders.add(holder)

    fun remove(holder: T) = holders.remove(holder)

    fun clear() = holders.clear()
}
