package base.screen.contract

/** A screen's presenter: told when its view is ready and when it is gone. */
interface BaseScreenContract {
    fun onViewReady() {}

    fun onDestroyView() {}
}
