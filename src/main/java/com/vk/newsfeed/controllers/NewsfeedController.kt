package com.vk.newsfeed.controllers

import com.vk.dto.newsfeed.PostTopic
import com.vtosters.lite.api.newsfeed.NewsfeedGetPostTopics
import io.reactivex.Observable

/** The feed's shared state: its event center and the post topics. */
object NewsfeedController {

    /** Hands events (102: an entry changed, 113: a photo changed) to the listeners of their id. */
    class NotificationCenter {
        private val listeners = ArrayList<Pair<Int, (Any) -> Unit>>()

        fun add(event: Int, listener: (Any) -> Unit) {
            listeners.add(event to listener)
        }

        fun remove(listener: (Any) -> Unit) {
            listeners.removeAll { it.second === listener }
        }

        fun fire(event: Int, data: Any) {
            listeners.filter { it.first == event }.forEach { it.second(data) }
        }
    }

    private val center = NotificationCenter()

    @JvmStatic
    fun notificationCenter(): NotificationCenter = center

    fun postTopics(): Observable<List<PostTopic>> = NewsfeedGetPostTopics().toUiObservable()
}
