/*
 * Sync states a message can hold; Msg streams them by their ordinal.
 */
package com.vk.im.engine.models.messages

enum class MsgSyncState {
    DONE
}
