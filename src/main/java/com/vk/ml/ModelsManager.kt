/*
 * Keeps on-device ML models in step with the server's list. requestModels fetches that list for
 * every feature, and syncModels compares it with the stored records by feature ordinal. Records
 * for features the server no longer lists are deleted, and changed ones are queued for download.
 * The queue runs one item at a time: each download starts the next when it finishes, whether it
 * succeeded or failed. initStorage must run first, because until then every storage call is
 * skipped and isReady stays false.
 */
package com.vk.ml

import android.annotation.SuppressLint
import android.content.Context
import com.vk.core.files.FileUtils
import com.vk.core.network.RxFileDownloader
import com.vk.core.util.RxUtil
import com.vk.ml.model.base.ModelDtoProvider
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.LinkedList
import java.util.Locale

class ModelsManager : ModelDtoProvider {

  /**
   * Stays null until initStorage runs; every use goes through ?., so storage work before that is
   * silently skipped.
   */
  private var storage: ModelsStorage? = null

  private val modelsDir = FileUtils.getModelsDir()
  private var ready = false
  /**
   * Queue of (server model, download type) pairs in arrival order; only startNextDownload removes
   * entries, one per finished download.
   */
  private val pendingDownloads = LinkedList<Pair<MLServerModelDto, Int>>()

  companion object {
    private val allFeatures = MLFeatures.MLFeature.values().toList()
  }

  /**
   * Unzips the finished archive into modelsDir, keeps only the first extracted entry as the result
   * and deletes the archive; an empty archive makes files[0] throw, which reaches the error
   * consumer in downloadWithStrategy.
   */
  private val unzipFileMapper = Function<RxFileDownloader.DownloadResult, File> {
    val files = FileUtils.unzip(modelsDir, it.file, false)
    val outFile = File(modelsDir, files[0])
    FileUtils.deleteFile(it.file)
    outFile
  }

  /**
   * Drops emissions whose completed flag is false, so only finished downloads reach the unzip
   * step.
   */
  private val successFilter: Predicate<RxFileDownloader.DownloadResult> =
      Predicate<RxFileDownloader.DownloadResult> { it.completed }

  private fun downloadArchive(url: String, destination: File): Observable<File> {
    return RxFileDownloader.download(
        url,
        destination
    ).filter(successFilter).map(unzipFileMapper)
  }

  // downloadType: 0 - model and meta, 1 - model only, 2 - meta only
  @SuppressLint("CheckResult")
  private fun downloadWithStrategy(model: MLServerModelDto, onDone: () -> Unit, downloadType: Int) {
    val feature = model.feature
    val featureOrdinal = feature.ordinal
    val featureName = feature.toString().lowercase(Locale.getDefault())
    val modelArchiveFile = File(
        FileUtils.getModelsDir(),
        "$featureName-model.tmp"
    )
    val metaArchiveFile = File(
        FileUtils.getModelsDir(),
        "$featureName-meta.tmp"
    )

    // Type 0 pairs the model and meta files and inserts a new record, type 1 updates only the
    // model path and version, and type 2 updates only the meta JSON and version of the existing
    // record.
    val observable: Observable<out Any?> = when (downloadType) {
      0 -> Observable.zip(
          downloadArchive(model.modelUrl, modelArchiveFile),
          downloadArchive(model.metaUrl, metaArchiveFile),
          BiFunction { modelFile: File, metaFile: File -> modelFile to metaFile }
      ).map(Function<Pair<File, File>, Long?> {
        val (modelFile, metaFile) = it
        val jsonData = FileUtils.readFileAsString(metaFile)
        val dto = MLModelDto(
            featureOrdinal,
            modelFile.absolutePath,
            model.modelVersion,
            jsonData,
            model.metaVersion
        )
        // The meta JSON now lives in the record, so its extracted file is removed; the model file
        // is kept because the record stores its path.
        FileUtils.deleteFile(metaFile)
        storage?.insert(dto)
      })
      1 -> downloadArchive(
          model.modelUrl,
          modelArchiveFile
      ).map(Function<File, Int?> {
        storage?.updateModel(featureOrdinal, it.absolutePath, model.modelVersion)
      })
      2 -> downloadArchive(
          model.metaUrl,
          metaArchiveFile
      ).map(Function<File, Int?> {
        val jsonData = FileUtils.readFileAsString(it)
        storage?.updateMeta(featureOrdinal, jsonData, model.metaVersion)
      })
      else -> throw IllegalArgumentException("Wrong download type: $downloadType")
    }
    // onDone runs on both success and error, so one failed download never stalls the queue; on
    // error the temporary archives are removed first.
    observable.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Any?> {
      onDone()
    }, Consumer<Throwable> {
      modelArchiveFile.delete()
      metaArchiveFile.delete()
      onDone()
    })
  }

  private fun syncModels(onlineModels: List<MLServerModelDto>) {
    val offlineModels = storage?.getAll() ?: listOf()
    // Deletes stored records whose feature ordinal no longer appears in the server list.
    offlineModels.forEach { offlineModel ->
      if (onlineModels.none { it.feature.ordinal == offlineModel.featureId }) {
        // Model is no longer listed by the server
        storage?.delete(
            offlineModel.featureId,
            true
        )
      }
    }

    onlineModels.forEach { onlineModel ->
      val offlineModel = offlineModels.firstOrNull { it.featureId == onlineModel.feature.ordinal }
      // A missing model file counts as stored version 0, forcing a fresh download: with server
      // model 3/meta 2, stored meta 2 and no file, 3≠0 and 2=2 give type 1.
      val offlineModelFileExists = File(offlineModel?.modelPath ?: "").exists()
      val offlineVersion = if (offlineModelFileExists) {
        offlineModel?.modelVersion ?: 0
      } else 0
      val offlineMetaVersion = offlineModel?.metaVersion ?: 0
      val downloadType = when {
        onlineModel.modelVersion != offlineVersion && onlineModel.metaVersion != offlineMetaVersion -> 0
        onlineModel.modelVersion != offlineVersion -> 1
        onlineModel.metaVersion != offlineMetaVersion -> 2
        else -> -1
      }
      if (downloadType >= 0) {
        pendingDownloads.add(onlineModel to downloadType)
      }
    }

    // The queue is started once, after every changed model has been queued.
    startNextDownload()
  }

  override fun getModel(feature: MLFeatures.MLFeature): MLModelDto? {
    return storage?.get(feature.ordinal)
  }

  @SuppressLint("CheckResult")
  fun requestModels(checkUpdates: Boolean) {
    // Without the models file nothing happens and ready stays false.
    if (!isModelsFilePresent()) {
      return
    }
    if (!checkUpdates) {
      ready = true
      return
    }
    GetModelsRequest(allFeatures.map { it.toString().lowercase(Locale.US) }, 1)
        .toObservable()
        .subscribe(Consumer<List<MLServerModelDto>> {
      // ready is set before syncing, so isReady can return true while downloads are still queued.
      ready = true
      syncModels(it)
    }, RxUtil.logError())
  }

  private fun startNextDownload() {
    if (pendingDownloads.isEmpty()) {
      return
    }
    val nextItem = pendingDownloads.pollFirst()
    val model = nextItem.first
    val type = nextItem.second
    downloadWithStrategy(
        model,
        onDone = {
          startNextDownload()
        },
        downloadType = type
    )
  }

  private fun isModelsFilePresent(): Boolean {
    return FileUtils.getModelsFile().exists()
  }

  fun isReady(): Boolean {
    // True only after a completed requestModels call and initStorage.
    return ready && (storage != null)
  }

  fun initStorage(context: Context, userId: String) {
    storage = ModelsStorage(context.applicationContext, userId)
  }
}
