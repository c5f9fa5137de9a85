package com.vk.lists

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Loads a list page by page: [reload] asks the provider for the first page, [loadNext] for the page
 * after those loaded, while fewer than the total count are loaded. Pages come on the main thread.
 */
class PaginationHelper(provider: PagedDataProvider<*>, private val pageSize: Int = 100) {

    @Suppress("UNCHECKED_CAST")
    private val provider = provider as PagedDataProvider<Any?>

    /** Where the pages come from, and where they go. */
    interface PagedDataProvider<T> {
        fun loadNext(offset: Int, helper: PaginationHelper?): Observable<T>

        fun reload(helper: PaginationHelper?, fromScratch: Boolean): Observable<T>

        fun onNewData(observable: Observable<T>?, fromScratch: Boolean, helper: PaginationHelper?)
    }

    private var offset = 0
    private var totalCount = Int.MAX_VALUE

    fun getPageSize() = pageSize

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    fun hasMore() = offset < totalCount

    fun reload() {
        offset = pageSize
        totalCount = Int.MAX_VALUE
        provider.onNewData(provider.reload(this, true).observeOn(AndroidSchedulers.mainThread()), true, this)
    }

    fun loadNext() {
        if (!hasMore()) return
        val from = offset
        offset += pageSize
        provider.onNewData(provider.loadNext(from, this).observeOn(AndroidSchedulers.mainThread()), false, this)
    }
}
