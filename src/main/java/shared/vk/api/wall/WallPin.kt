package shared.vk.api.wall

import com.vk.api.base.BoolApiRequest

/** Pins the post to the top of its wall. */
class WallPin(ownerId: Int, postId: Int) : BoolApiRequest("wall.pin") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
    }
}
