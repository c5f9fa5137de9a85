/*
 * Keeps the downloaded models as one row per feature id, in an SQLite database named after the
 * user id. insert writes or replaces a whole row, while the update methods change only the model
 * columns or only the meta columns of an existing row. All reads map rows to MLModelDto through
 * one query helper.
 */
package com.vk.ml

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/** The user's stored models, one record a feature, in a database of that user's own. */
class ModelsStorage(context: Context, userId: String) :
    SQLiteOpenHelper(context, "ml_models_$userId.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // feature_id is the primary key, so a feature holds at most one row, and insert's replace
        // depends on this.
        db.execSQL("CREATE TABLE models (feature_id INTEGER PRIMARY KEY, model_path TEXT NOT NULL, " +
                "model_version INTEGER NOT NULL, meta TEXT NOT NULL, meta_version INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores [model] in place of the feature's record; the row id. */
    fun insert(model: MLModelDto): Long {
        val values = ContentValues()
        values.put("feature_id", model.featureId)
        values.put("model_path", model.modelPath)
        values.put("model_version", model.modelVersion)
        values.put("meta", model.meta)
        values.put("meta_version", model.metaVersion)
        // CONFLICT_REPLACE removes any existing row with the same feature_id first, so the stored
        // meta is overwritten as well. Android returns -1 when the insert fails.
        return writableDatabase.insertWithOnConflict("models", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The number of records changed. */
    fun updateModel(featureId: Int, modelPath: String, modelVersion: Int): Int {
        val values = ContentValues()
        values.put("model_path", modelPath)
        values.put("model_version", modelVersion)
        // When the feature has no record yet, no row changes and the result is 0, so insert has to
        // come first.
        return update(featureId, values)
    }

    fun updateMeta(featureId: Int, meta: String, metaVersion: Int): Int {
        val values = ContentValues()
        values.put("meta", meta)
        values.put("meta_version", metaVersion)
        return update(featureId, values)
    }

    private fun update(featureId: Int, values: ContentValues): Int =
        writableDatabase.update("models", values, "feature_id = ?", arrayOf(featureId.toString()))

    fun getAll(): List<MLModelDto> = query(null, null)

    fun get(featureId: Int): MLModelDto? = query("feature_id = ?", arrayOf(featureId.toString())).firstOrNull()

    /** Deletes the feature's record and, with [deleteFile], its model file. */
    fun delete(featureId: Int, deleteFile: Boolean) {
        // The record is read before its row is deleted because the file path comes from it. A
        // missing record skips the file deletion.
        if (deleteFile) {
            get(featureId)?.let { File(it.modelPath).delete() }
        }
        writableDatabase.delete("models", "feature_id = ?", arrayOf(featureId.toString()))
    }

    private fun query(selection: String?, args: Array<String>?): List<MLModelDto> {
        val models = ArrayList<MLModelDto>()
        // Rows come back sorted by feature_id, and use closes the cursor even when mapping a row
        // throws.
        readableDatabase.query("models", null, selection, args, null, null, "feature_id").use { cursor ->
            while (cursor.moveToNext()) {
                models.add(MLModelDto(cursor.int("feature_id"), cursor.string("model_path"),
                    cursor.int("model_version"), cursor.string("meta"), cursor.int("meta_version")))
            }
        }
        return models
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks.
     */
    private fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))

    private fun Cursor.string(column: String) = getString(getColumnIndexOrThrow(column))
}
