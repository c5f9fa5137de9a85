package com.vk.im.ui.views.avatars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.UserNameCase

/** A round avatar: a circle in a colour of the name, with the name's initials. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    var initials: String = ""
        private set

    fun bind(profile: Profile) {
        bind(profile.getFirstName(UserNameCase.NOM) + " " + profile.getLastName(UserNameCase.NOM))
    }

    /** An avatar for a name alone, such as a chat's title. */
    fun bind(name: CharSequence) {
        initials = name.split(' ').filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }
        circlePaint.color = COLORS[Math.floorMod(name.toString().hashCode(), COLORS.size)]
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, r, circlePaint)
        textPaint.textSize = r * 0.8f
        canvas.drawText(initials, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    private companion object {
        val COLORS = intArrayOf(0xFFE64646.toInt(), 0xFFF2A03F.toInt(), 0xFF4BB34B.toInt(), 0xFF3F8AE0.toInt(), 0xFF735CE6.toInt())
    }
}
