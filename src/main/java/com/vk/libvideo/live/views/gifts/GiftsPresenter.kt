/*
 * loadGifts shows progress, fetches the catalog, and builds one title per gift plus a fresh
 * adapter whose selection drives the send button; it then sets the balance and hides progress.
 * sendSelectedGift maps the adapter's selected index back into the same gift list, so the list and
 * the adapter must come from the same catalog. All requests share one composite, which onDestroy
 * disposes.
 */
package com.vk.libvideo.live.views.gifts

import androidx.recyclerview.widget.RecyclerView
import com.vk.api.video.GiftsGetCatalog
import com.vk.api.video.GiftsSend
import com.vk.dto.common.VideoFile
import com.vk.libvideo.PluralsRes
import com.vk.libvideo.live.base.ErrorDisplayHelper
import io.reactivex.disposables.CompositeDisposable

/** The gifts panel's presenter: the API's gift catalog and balance; sends the selected gift to the stream's owner. */
class GiftsPresenter(private val view: GiftsView, private val host: GiftsContract.Host, private val video: VideoFile) : GiftsContract {

    private val disposables = CompositeDisposable()
    private var gifts = emptyList<GiftsGetCatalog.Gift>()
    private var adapter: GiftsRecyclerAdapter? = null

    override fun loadGifts() {
        view.setProgress(true)
        disposables.add(GiftsGetCatalog().toUiObservable().subscribe({ catalog ->
            gifts = catalog.gifts
            // Each title is the name, a line break, the price, and then the plural string chosen
            // for that price.
            val titles = gifts.map { it.title + "\n" + it.price + view.resources.getQuantityString(PluralsRes.live_balance_votes_simple, it.price) }
            adapter = GiftsRecyclerAdapter(titles) { view.setButtonSelectedState(it != RecyclerView.NO_POSITION) }
            view.setAdapter(adapter)
            view.setBalance(catalog.balance)
            view.setProgress(false)
        }, ErrorDisplayHelper::showError))
    }

    override fun sendSelectedGift() {
        // Returns with nothing sent when no catalog has loaded, nothing is selected or the index
        // is out of range.
        val gift = gifts.getOrNull(adapter?.selected ?: RecyclerView.NO_POSITION) ?: return
        disposables.add(GiftsSend(gift.id, video.ownerId, video.videoId).toUiObservable().subscribe({ balance ->
            view.setBalance(balance)
            // After a send, the panel shows the balance the API returned and then hides.
            view.setHidden(true)
        }, ErrorDisplayHelper::showError))
    }

    override fun onOpen() {}

    override fun getHost() = host

    override fun onDestroy() = disposables.dispose()

    override fun onResume() {}

    override fun onPause() {}
}
