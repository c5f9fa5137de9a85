/*
 * Gallery attachment screen that serves as the view half of a presenter pair: it inflates the
 * grid, album spinner, selection counter, bottom panel, loading view and placeholder, and passes
 * lifecycle events, clicks, album choices, permission results and activity results to the
 * presenter. The presenter drives the screen back through the contract methods, such as
 * showEntries, setLoadingVisible, openViewer and openCamera. onCreate builds the presenter and
 * both adapters, and onViewCreated then binds them to views, so that order is required. View
 * references are cleared in onDestroyView, while the presenter and adapters live as long as the
 * fragment. The full-screen viewer runs in a lazily created WindowScreenContainer and calls
 * getViewerItemAt to find the grid cell behind a given position.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import common.helpers.media.utils.CameraUtils
import com.vk.core.files.FileUtils

import com.vk.attachpicker.AttachResulter
import com.vk.attachpicker.screen.BaseViewerScreen
import com.vk.attachpicker.screen.ViewerScreen
import com.vk.attachpicker.screen.LocalMediaViewerScreen
import com.vk.attachpicker.widget.AttachCounterView
import com.vk.attachpicker.widget.GridItemDecoration
import com.vk.attachpicker.widget.MediaStoreItemSmallView
import com.vk.core.extensions.applyTheme
import com.vk.core.fragments.BaseFragment
import com.vk.core.simplescreen.WindowScreenContainer
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.TimeoutLock
import com.vk.core.util.ToastUtils
import com.vk.extensions.setVisible
import com.vk.log.L
import com.vk.mediastore.system.AlbumEntry
import com.vk.mediastore.system.MediaStoreEntry
import com.vtosters.lite.ImagePickerActivity
import com.vtosters.lite.R

import pub.devrel.easypermissions.EasyPermissions

/**
 * Фрагмент прикреплний из галереии
 *
 * Умеет отображать список прикреплений, список альбомов, панель выбранных изображений, Placeholder для пустых и загрузочных экранов.
 */
class PostingAttachGalleryFragment : BaseFragment(), PostingAttachGalleryView, View.OnClickListener,
        ViewerScreen.ViewerScreenCallbacks, EasyPermissions.PermissionCallbacks, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * onClick checks this first and drops the click while it reports locked.
     */
    private val clickLock = TimeoutLock(1000)

    private var emptyTextView: TextView? = null
    private var counterView: AttachCounterView? = null
    private var containerLayout: FrameLayout? = null
    private var placeholderView: View? = null
    private var bottomPanel: ViewGroup? = null
    private var loadingView: View? = null
    private var recyclerView: RecyclerView? = null
    private var albumSpinner: AppCompatSpinner? = null

    /**
     * Set only in onCreate and null before that, so callers outside onCreate use safe calls.
     */
    var presenter: PostingAttachGalleryContract? = null
        private set
    private var screenContainer: WindowScreenContainer? = null
    private var albumsAdapter: AttachGalleryAlbumsAdapter? = null
    private var galleryAdapter: AttachGalleryAdapter? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var layoutManager: GridLayoutManager? = null

    /**
     * Unchecked cast: it throws if the host activity is null or does not implement AttachResulter.
     */
    private fun getAttachResulter(): AttachResulter = activity as AttachResulter

    /**
     * EasyPermissions callback; the request code and permission list go to the presenter
     * unchanged.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        presenter?.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        presenter?.onPermissionsDenied(requestCode, perms)
    }

    /**
     * Throws when called before onViewCreated or after onDestroyView, because containerLayout is
     * null then.
     */
    override fun getContainerView(): FrameLayout = containerLayout as FrameLayout

    override fun setAlbums(albums: List<AlbumEntry>?) {
        albumsAdapter?.setAlbums(albums)
    }

    override fun setSelectedCount(count: Int) {
        counterView?.setCount(count)
    }

    override fun selectAlbum(albumNum: Int) {
        albumSpinner?.setSelection(albumNum)
    }

    override fun setContainerVisible(visible: Boolean) {
        containerLayout?.setVisible(visible)
    }

    override fun runDelayed(action: () -> Unit, delay: Long) {
        recyclerView?.postDelayed(action, delay)
    }

    override fun showEntries(entries: List<MediaStoreEntry>?, hasCameraAbility: Boolean) {
        // RecyclerView keeps every decoration added, so the old one is removed first; otherwise
        // spacing would stack with each call.
        itemDecoration?.let {
            recyclerView?.removeItemDecoration(it)
            itemDecoration = null
        }
        val columnCount = 3
        // Builds the decoration with 4dp spacing and 3 columns, passing 1 in the third argument
        // when the camera cell is on and 0 otherwise.
        itemDecoration = GridItemDecoration(Screen.dp(4), columnCount, if (hasCameraAbility) 1 else 0, 0, false)
        itemDecoration?.let {
            recyclerView?.addItemDecoration(it)
        }
        galleryAdapter?.setCameraEnabled(hasCameraAbility)
        galleryAdapter?.setItems(entries)
        // New items always show from the top.
        recyclerView?.scrollToPosition(0)
    }

    override fun setBottomPanelVisible(visible: Boolean) {
        bottomPanel?.setVisible(visible)
    }

    /**
     * Управляет видимостью индикатора загрузки.
     * @param show - отображать ли индикатор загрузки.
     */
    override fun setLoadingVisible(show: Boolean) {
        loadingView?.setVisible(show)
    }

    /**
     * Открывает пикcер для выбора альбома.
     */
    override fun openAlbumPicker() {
        // The result comes back through onActivityResult with request code 11 and goes to the
        // presenter.
        val intent = Intent(activity, ImagePickerActivity::class.java).putExtra("type", 2)
        startActivityForResult(intent, 11)
    }

    /**
     * Запускает вьюер
     * @param startPosition - позиция изображения, с которого стартует вьювер.
     */
    override fun openViewer(startPosition: Int) {
        // Adapter positions include header cells, so headers are subtracted: with one header,
        // startPosition 4 gives entry index 3, and size is itemCount minus headers.
        val itemPosition = startPosition - (galleryAdapter?.getHeaderCount() ?: 0)
        val size = (galleryAdapter?.itemCount ?: 0) - (galleryAdapter?.getHeaderCount() ?: 0)
        if (itemPosition < 0 || size <= itemPosition) {
            return
        }

        val localImage = galleryAdapter?.getEntry(itemPosition)
        if (localImage == null || localImage.isInvalid()) {
            return
        }

        // The container is created once, on first use, and reused afterwards; without an attached
        // activity nothing opens.
        if (screenContainer == null) {
            val activity = activity ?: return
            screenContainer = WindowScreenContainer(activity)
        }

        // A second open while the viewer is still showing is ignored.
        if (screenContainer?.isShowing == true) {
            return
        }

        screenContainer?.show()

        // The viewer gets the whole entry list plus the start index so it can page through all
        // entries; a null list becomes an empty one.
        val entries = galleryAdapter?.getEntries() ?: arrayListOf<MediaStoreEntry>()

        val viewerScreen = LocalMediaViewerScreen(
                entries, itemPosition, presenter?.getSelectionContext(),
                this, false,
                false, false,
                0, 0, false, false
        )
        viewerScreen.setEditorEnabled(false)
        // The viewer gets the same resulter as finishWithResult, so it can deliver a result
        // itself.
        viewerScreen.setAttachResulter(getAttachResulter())
        screenContainer?.setScreen(viewerScreen)
        viewerScreen.show()
    }

    /**
     * Передает результат в [AttachResulter].
     */
    override fun finishWithResult(intent: Intent) {
        getAttachResulter().onAttachResult(intent)
    }

    /**
     * Обработчик нажатий.
     *
     * Обрабатывает ивенты от элементов управления.
     */
    override fun onClick(v: View?) {
        if (clickLock.isLocked()) return

        val id = v?.id
        // The folder button and the album name both open folder selection.
        if (id == R.id.btn_select_folder || id == R.id.tv_album_name) {
            presenter?.onSelectFolderClick()
        } else if (id == R.id.btn_send) {
            presenter?.onSendClick()
        } else if (id == R.id.counter_send) {
            presenter?.onCounterClick()
        } else if (id == R.id.btn_close) {
            // Close finishes the host activity directly without asking the presenter.
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.attach_gallery_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyTextView = view.findViewById(R.id.gallery_title)
        // albumsAdapter already exists here because onCreate runs before onViewCreated.
        albumSpinner = view.findViewById<AppCompatSpinner>(R.id.album_spinner)?.apply {
            setAdapter(albumsAdapter)
            onItemSelectedListener = spinnerListener
        }
        view.findViewById<View>(R.id.btn_select_folder)?.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_close)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_album_name)?.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_send)?.setOnClickListener(this)
        loadingView = view.findViewById(R.id.loading_view)
        placeholderView = view.findViewById(R.id.placeholder_view)
        containerLayout = view.findViewById(R.id.container_layout)
        bottomPanel = view.findViewById(R.id.bottom_panel)
        // The counter view is itself the click target; onClick recognises it by the counter_send
        // id.
        counterView = view.findViewById<AttachCounterView>(R.id.counter_send)?.apply {
            setOnClickListener(this@PostingAttachGalleryFragment)
        }
        layoutManager = GridLayoutManager(activity, 3)
        // Первый элемент растягивается на всю ширину грида
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Returning 3 fills the whole row at span count 3; every other cell takes one
                // column.
                return if (position == 0 && galleryAdapter?.isFirstItemFullSpan() == true) 3 else 1
            }
        }
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            adapter = galleryAdapter
            layoutManager = this@PostingAttachGalleryFragment.layoutManager
            setHasFixedSize(true)
        }
        applyTheme(view, VKThemeHelper.currentTheme())
    }

    /**
     * Вызывает рендер адаптера для всех элементов грида.
     */
    override fun refreshItems() {
        galleryAdapter?.notifyDataSetChanged()
    }

    override fun setListVisible(isVisible: Boolean) {
        recyclerView?.setVisible(isVisible)
    }

    /**
     * Показывает элемент с одним индексом и скрывает элемент с другим.
     * @param visibleIndex - один из элементов должен стать видимым.
     * @param invisibleIndex - другой элемент должен стать невидимым.
     */
    override fun updateItemVisibility(visibleIndex: Int, invisibleIndex: Int) {
        // A -1 visible index skips the whole update, so invisibleIndex is not applied either.
        if (visibleIndex == -1) {
            return
        }

        // Cells that are not on screen give null and are skipped.
        getViewerItemAt(visibleIndex)?.let {
            it.getOriginView()?.visibility = View.VISIBLE
        }

        getViewerItemAt(invisibleIndex)?.let {
            it.getOriginView()?.visibility = View.INVISIBLE
        }
    }

    override fun setAlbumsVisible(isVisible: Boolean) {
        // The spinner and the title text are shown one at a time, never together.
        if (isVisible) {
            albumSpinner?.setVisible(isVisible)
            emptyTextView?.setVisible(false)
        } else {
            albumSpinner?.setVisible(false)
            emptyTextView?.setVisible(true)
        }
    }

    /**
     * Public but not a contract override, so only code holding the fragment itself can call it.
     */
    fun setSpinnerEnabled(enabled: Boolean) {
        albumSpinner?.isEnabled = enabled
    }

    override fun showToast(message: String) {
        ToastUtils.show(message)
    }

    /**
     * Управляет видимостью заглушки.
     * @param show - отображать ли заглушку.
     */
    override fun setPlaceholderVisible(show: Boolean) {
        placeholderView?.setVisible(show)
    }

    /**
     * Создает адаптеры и презентер.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        albumsAdapter = AttachGalleryAlbumsAdapter()
        // The presenter receives this fragment as its view; its selection context is shared with
        // the gallery adapter, and the presenter fills two adapter parameters.
        presenter = PostingAttachGalleryPresenter(this)
        val selection = presenter!!.getSelectionContext()

        val columnCount = 3
        galleryAdapter = AttachGalleryAdapter(selection, presenter!!, columnCount, presenter!!)
    }

    /**
     * Передает аргументы фрагмента презентеру.
     */
    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the presenter restarts with the fragment arguments each time
        // the screen returns to the foreground.
        presenter?.start(arguments)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onStop() {
        // The presenter stops before the fragment's own onStop runs.
        presenter?.onStop()
        super.onStop()
    }

    /**
     * Сбрасывает ссылки на вью.
     */
    override fun onDestroyView() {
        // Only view references are released; the adapters and presenter created in onCreate stay
        // for the next onCreateView.
        emptyTextView = null
        counterView = null
        containerLayout = null
        placeholderView = null
        loadingView = null
        recyclerView = null
        albumSpinner = null

        super.onDestroyView()
    }

    /**
     * Возвращает данные для вьюера об отображаемом на экране элементе с заданной позицией или null.
     * @param position - позиция элемента.
     */
    override fun getViewerItemAt(position: Int): BaseViewerScreen.ViewerItem? {
        // Позиция среди дочерних вью RecyclerView с учетом первого видимого элемента и заголовков
        val firstPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        // Turns an entry index into a RecyclerView child index: with one header and first visible
        // position 7, entry 10 gives 10 - (7 - 1) = 4, the fifth child.
        val adjustedPosition = position - (firstPosition - (galleryAdapter?.getHeaderCount() ?: 0))

        if (adjustedPosition < 0) {
            return null
        }

        // Only laid-out children exist: an entry above the first visible cell gives null, one past the
        // last visible cell is logged and gives null.
        if (adjustedPosition >= recyclerView?.childCount ?: 0) {
            L.logError(
                    TAG, "Unable to getTexture imageView for desired position, " +
                    "because it's not being displayed on screen."
            )
            return null
        }

        // Assumes every grid child is a MediaStoreItemSmallView, which is also the LocalImageView
        // and the VKImageView that the viewer item takes.
        val originView = recyclerView?.getChildAt(adjustedPosition) as MediaStoreItemSmallView?
        var viewerItem: BaseViewerScreen.ViewerItem? = null

        originView?.let {
            viewerItem = BaseViewerScreen.ViewerItem().also {
                it.setImageView(originView)
                it.setOriginView(originView)
                it.setParentView(recyclerView)
                it.setEntry(originView.getStoreEntry())
                // Image width and height are set only when the view already knows the image size.
                if (originView.hasImageSize()) {
                    it.setImageWidth(originView.getImageWidth())
                    it.setImageHeight(originView.getImageHeight())
                }
            }
        }

        return viewerItem
    }

    /**
     * Обработчик результата перехода к операции.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every request code, including 10, 11 and the video capture code, is handled by the
        // presenter.
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Вызов Activity для съемки фотографии или записи видео.
     * @param image - снимать ли фотографию (иначе записывается видео).
     */
    override fun openCamera(image: Boolean) {
        // Photos go through ImagePickerActivity with request code 10; video goes through the
        // system capture intent.
        if (image) {
            startActivityForResult(
                    Intent(activity, ImagePickerActivity::class.java).putExtra("type", 0),
                    10
            )
        } else {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            val packageManager = activity?.packageManager
            // When no camera activity can handle the video intent, nothing happens and nothing is
            // reported.
            if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                // The pair's second value is the file whose Uri becomes EXTRA_OUTPUT; its first
                // value is used as the request code, and the capture is skipped when that is null.
                val pair = CameraUtils.createCaptureFile(true)
                val output = FileUtils.getUri(pair.second)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output)

                pair.first?.let { startActivityForResult(intent, it) }
            }
        }
    }

    /**
     * Обработчик результата запроса разрешений.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results also reach the presenter directly, alongside the EasyPermissions callbacks
        // onPermissionsGranted and onPermissionsDenied.
        presenter?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        )
    }

    /**
     * A property initialised when the fragment is constructed, so it already exists when
     * onViewCreated attaches it even though it is declared below.
     */
    private val spinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The cast throws if the adapter returns null or a non-AlbumEntry item for the
            // position.
            presenter?.onAlbumSelected(albumsAdapter?.getItem(position) as AlbumEntry, position)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    companion object {
        /**
         * Log tag used when getViewerItemAt cannot find an on-screen view.
         */
        private const val TAG = "AttachGalleryFragment"
    }
}
