package com.vtosters.lite.im

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Member
import com.vk.im.ui.bridges.ImBridgeProvider
import com.vk.im.ui.components.msg_view.content.MsgViewContentComponent
import com.vk.navigation.ActivityLauncher

/** One message of a chat alone, in its view: opened from the chat's voice message bar. */
class MsgViewActivity : Activity(), ActivityLauncher, MsgViewContentComponent.Callback {

    lateinit var component: MsgViewContentComponent
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = ImEngine.instance
        val msg = engine.msgs.get(intent.getIntExtra(MSG_ID, 0))
        component = MsgViewContentComponent(this, engine, ImBridgeProvider(AppImBridge), this, msg.dialogId, msg)
        component.callback = this
        val root = FrameLayout(this)
        setContentView(root)
        root.addView(component.createView(layoutInflater, root))
    }

    override fun onResume() {
        super.onResume()
        component.resume()
    }

    override fun onPause() {
        component.pause()
        super.onPause()
    }

    override fun onDestroy() {
        component.destroy()
        super.onDestroy()
    }

    override fun getContext(): Context = this

    override fun onMemberClick(member: Member) = AppImBridge.getUsersBridge().openProfile(this, member.id, false, null, null, null)

    companion object {
        /** The local id of the message to show. */
        const val MSG_ID = "msg_id"
    }
}
