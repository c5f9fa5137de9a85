/*
 * Checks that ModelsManager syncs the machine-learning models listed by the ApiServer into a
 * per-user ModelsStorage and into the models folder. setUp waits for the app's own start-up sync
 * to finish. It then points VKApiManager at a new server whose ml_models list holds a brands entry
 * and a masks entry, each built by model. sync makes a fresh manager for user "7", calls
 * initStorage before requestModels, and polls with await until a given condition holds. Between
 * syncs, tests change server.store to drive updates.
 */
package com.vk.ml

import android.os.Looper
import apiserver.ApiServer
import com.vk.core.files.FileUtils
import com.vk.api.sdk.VKApiManager
import com.vtosters.lite.App
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelsManagerTest {

    private lateinit var server: ApiServer
    private val brands = MLFeatures.MLFeature.BRANDS.ordinal
    private val masks = MLFeatures.MLFeature.MASKS.ordinal

    /**
     * Polls up to 250 times, 20 ms apart, so for about 5 seconds, and idles the main looper each
     * round so that posted callbacks run; on timeout it returns quietly, and the assertions that
     * follow fail instead.
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 250) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Before
    fun setUp() {
        // The app's start-up sync runs against the earlier API manager; waiting for its masks
        // model keeps that sync from racing with, or reading from, the server set below.
        await { App.modelsManager.getModel(MLFeatures.MLFeature.MASKS) != null }
        server = ApiServer(JSONObject().put("ml_models", JSONArray()
            .put(model("brands", "brands-model", "brands-meta", 3, 2))
            .put(model("masks", "masks-model", "masks-meta", 1, 1))))
        VKApiManager.instance = VKApiManager(server)
    }

    /**
     * Each entry points at a zip under stubs/ml through a file: URL; tests vary the versions and
     * which zip is named, to force or skip a download.
     */
    private fun model(feature: String, model: String, meta: String, modelVersion: Int, metaVersion: Int) = JSONObject()
        .put("feature", feature).put("version", 1).put("model_url", "file:stubs/ml/$model.zip").put("meta_url", "file:stubs/ml/$meta.zip")
        .put("model_version", modelVersion).put("meta_version", metaVersion)

    private fun sync(until: (ModelsManager) -> Boolean): ModelsManager {
        val manager = ModelsManager()
        manager.initStorage(RuntimeEnvironment.getApplication(), "7")
        manager.requestModels(true)
        await { until(manager) }
        return manager
    }

    @Test
    fun theStartSyncsTheDataFilesModelsForTheSignedInUser() {
        assertTrue(App.modelsManager.isReady())
        // The start-up sync stores under user "1", with brands before masks.
        assertEquals(listOf(brands, masks), ModelsStorage(RuntimeEnvironment.getApplication(), "1").getAll().map { it.featureId })
    }

    @Test
    fun syncStoresTheListedModelsAndDropsAStaleOne() {
        // A record for feature 9, which the server no longer lists, backed by a real file, so the
        // sync must delete both the record and the file.
        val staleFile = File(FileUtils.getModelsDir(), "old.model").apply { writeText("old") }
        ModelsStorage(RuntimeEnvironment.getApplication(), "7").insert(MLModelDto(9, staleFile.path, 1, "{}", 1))

        val manager = sync { it.getModel(MLFeatures.MLFeature.MASKS) != null }

        val stored = manager.getModel(MLFeatures.MLFeature.BRANDS)!!
        assertEquals(listOf(brands, 3, 2), listOf(stored.featureId, stored.modelVersion, stored.metaVersion))
        assertTrue(File(stored.modelPath).readText().startsWith("# brands"))
        assertEquals("Red Cola", JSONObject(stored.meta).getJSONArray("classes").getJSONObject(0)
            .getJSONObject("metadata").getJSONObject("en").getString("title"))
        assertEquals(1, manager.getModel(MLFeatures.MLFeature.MASKS)!!.modelVersion)
        assertEquals(listOf(brands, masks), ModelsStorage(RuntimeEnvironment.getApplication(), "7").getAll().map { it.featureId })
        assertFalse(staleFile.exists())
        assertTrue(manager.isReady())
        // Exactly the two downloaded model files remain: the stale file is gone and no temporary
        // or duplicate file is left.
        assertEquals(listOf("brands.model", "masks.model"), FileUtils.getModelsDir().list()!!.sorted())
    }

    @Test
    fun failedDownloadLeavesItsRecordAndTheQueueGoesOnToAMetaUpdate() {
        val first = sync { it.getModel(MLFeatures.MLFeature.MASKS) != null }
        val brandsPath = first.getModel(MLFeatures.MLFeature.BRANDS)!!.modelPath
        // masks now names a zip that does not exist, so its download fails; brands keeps model
        // version 3 but gets meta version 3 from masks-meta.
        server.store.put("ml_models", JSONArray()
            .put(model("masks", "missing", "masks-meta", 2, 1))
            .put(model("brands", "brands-model", "masks-meta", 3, 3)))

        // Waits on brands rather than masks, because the failed masks entry never reaches version
        // 2.
        val manager = sync { it.getModel(MLFeatures.MLFeature.BRANDS)!!.metaVersion == 3 }

        val stored = manager.getModel(MLFeatures.MLFeature.BRANDS)!!
        // The unchanged brands path shows that a meta-only change does not download the model
        // again.
        assertEquals(listOf(brandsPath, 3, 3), listOf(stored.modelPath, stored.modelVersion, stored.metaVersion))
        // masks-meta has an empty classes array, which proves that the meta was replaced.
        assertEquals("[]", JSONObject(stored.meta).getJSONArray("classes").toString())
        // The failed download leaves the old masks record at version 1.
        assertEquals(1, manager.getModel(MLFeatures.MLFeature.MASKS)!!.modelVersion)
        assertTrue(FileUtils.getModelsDir().list()!!.none { it.endsWith(".tmp") })
    }
}
