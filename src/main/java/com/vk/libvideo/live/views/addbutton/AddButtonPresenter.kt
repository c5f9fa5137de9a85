/*
 * Keeps the button's state in step with whether the viewer follows the stream's owner: a negative
 * ownerId is a community with id -ownerId, and a positive one is a user. start reads the
 * membership or friendship, a click runs the opposite change, and show turns each result into the
 * state and the button's text.
 */
package com.vk.libvideo.live.views.addbutton

import com.vk.libvideo.R
import com.vk.libvideo.live.base.ErrorDisplayHelper
import com.vk.libvideo.streaming.controllers.LiveUsersController
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** The add button's presenter: subscribes the viewer to the stream's owner (joins the community, or adds the user as a friend), or undoes it. */
class AddButtonPresenter(private val view: AddButtonView, private val ownerId: Int) : AddButtonContract {

    private val users = LiveUsersController.instance()
    private val disposables = CompositeDisposable()
    private var state = AddButtonContract.State.INACTIVE

    override fun start() {
        val added = if (ownerId < 0) users.getGroup(-ownerId).map { it.isMember } else users.getUser(ownerId).map { it.isFriend }
        show(added)
    }

    override fun onAddButtonClick() {
        val change: Observable<*> = when {
            ownerId < 0 -> if (state.isActive) users.removeGroup(-ownerId) else users.addGroup(-ownerId)
            else -> if (state.isActive) users.removeFriend(ownerId) else users.addFriend(ownerId)
        }
        // The flag is computed when the change emits, from the state at that moment; e.g. ACTIVE
        // gives false.
        show(change.map { !state.isActive })
    }

    private fun show(added: Observable<Boolean>) {
        disposables.add(added.subscribe({
            state = if (it) AddButtonContract.State.ACTIVE else AddButtonContract.State.INACTIVE
            view.show(view.context.getString(if (it) R.string.live_subscribed else R.string.live_subscribe), false, state)
        }, ErrorDisplayHelper::showError))
    }

    /**
     * clear, unlike dispose, leaves the composite usable, so start can run again.
     */
    override fun stop() = disposables.clear()

    /**
     * Only the state changes; the shown text stays until the next result.
     */
    override fun reset() {
        state = AddButtonContract.State.INACTIVE
    }
}
