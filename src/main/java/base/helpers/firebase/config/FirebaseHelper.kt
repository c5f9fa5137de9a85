package base.helpers.firebase.config

/** Whether the remote-config (Firebase) reporting is on; off unless set. */
object FirebaseHelper {
    @Volatile
    var enabled = false

    fun isEnabled() = enabled
}
