package com.vk.common.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.libvideo.VideoActivity

/** The address of the app's web site, whose pages are not part of this program. */
const val WEB_SITE = "https://example.invalid/"

/** Opens the post "ownerId_postId" ([ref] is where from). */
fun openPost(context: Context, postId: String, ref: String?, params: Any?) {
    open(context, Uri.parse("${WEB_SITE}wall$postId").buildUpon().param("ref", ref).build())
}

/** A missing value adds no parameter. */
private fun Uri.Builder.param(name: String, value: String?): Uri.Builder = if (value == null) this else appendQueryParameter(name, value)

private fun open(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** Opens the photo [photoId] ("ownerId_id") on the site. */
fun openPhoto(context: Context, photoId: String, allPhotos: Boolean, params: Any?, trackCode: String?, extra: Any?) {
    open(context, Uri.parse("${WEB_SITE}photo$photoId").buildUpon().param("track_code", trackCode).build())
}

/** Opens [video] on the video screen; [ref] is where from. */
fun openVideo(context: Context, video: com.vk.dto.common.VideoFile, ref: String?, params: Any?, trackCode: String?, extra: Any?, autoplay: Boolean = true) {
    val intent = Intent(context, VideoActivity::class.java).putExtra(VideoActivity.VIDEO, "${video.ownerId}_${video.videoId}")
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
