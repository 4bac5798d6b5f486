/*
 * Queries MediaStore images on a shared background executor and publishes the results through
 * LiveData. Each load method creates a MutableLiveData and returns it at once with no value. It
 * later posts null when the query gives no cursor, or the albums it built. Rows come newest first
 * by date added, so photo lists keep that order. loadAlbums groups rows by bucket id through
 * addToBucket and also builds the virtual all-photos album that loadAllPhotos produces on its own.
 */
package com.dratetia.support.photomaster.pickPhoto

import android.content.Context
import android.os.AsyncTask
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dratetia.support.photomaster.pickPhoto.model.AlbumItem

class MediaAlbumRepository {

    /**
     * Posts each bucket as an AlbumItem whose cover holds the bucket id, in the order buckets are
     * first met. With the descending sort, the bucket with the newest photo comes first, and the
     * all-photos album goes last.
     */
    fun loadAlbums(context: Context): LiveData<List<AlbumItem>> {
        val result = MutableLiveData<List<AlbumItem>>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute(object : Runnable {
            override fun run() {
                val cursor = context.contentResolver
                    .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DATA
                        ), null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
                    )
                // A null cursor is reported as a null list, which observers must tell apart from
                // an empty one.
                if (cursor == null) {
                    result.postValue(null)
                } else {
                    cursor.use {
                        val albums = ArrayList<AlbumItem>()
                        // virtual album that collects every photo
                        val allPhotosAlbum = AlbumItem()
                        allPhotosAlbum.cover = "CLPMAllPhoto"
                        allPhotosAlbum.name = "全部图片"
                        allPhotosAlbum.photos = ArrayList()
                        val diplayNameIndex =
                            it.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                        val coverIndex = it.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
                        while (it.moveToNext()) {
                            val diplayName = it.getString(diplayNameIndex)
                            // A row without a file path has no photo to show.
                            val data = it.getString(dataIndex) ?: continue
                            // Rows without a bucket id are grouped together under the bucket key
                            // unknown.
                            val cover = it.getString(coverIndex) ?: "unknown"
                            // Every kept row goes into the all-photos album as well as its own
                            // bucket, so each path appears twice across the list.
                            allPhotosAlbum.photos.add(data)
                            addToBucket(cover, diplayName, data, albums)
                        }
                        // With no photo rows the list stays empty, so no lone all-photos album is
                        // shown.
                        if (albums.isNotEmpty()) {
                            albums.add(allPhotosAlbum)
                        }
                        result.postValue(albums)
                    }
                }
            }
        })
        return result
    }

    /**
     * Loads one bucket by id. The name comes from the last row read; with no matching rows the
     * photo list is empty and no name is set here.
     */
    fun loadAlbumPhotos(context: Context, bucketId: String): LiveData<AlbumItem> {
        val result = MutableLiveData<AlbumItem>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute(object : Runnable {
            override fun run() {
                val cursor =
                    context.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA
                        ),
                        MediaStore.Images.Media.BUCKET_ID + " = ?",
                        arrayOf(bucketId),
                        MediaStore.Images.Media.DATE_ADDED + " DESC"
                    )
                if (cursor == null) {
                    result.postValue(null)
                } else {
                    cursor.use {
                        val album = AlbumItem()
                        val photos = ArrayList<String>()
                        // The bucket id is kept in cover, matching the albums built by loadAlbums.
                        album.cover = bucketId
                        album.photos = photos
                        val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                        val displayNameIndex =
                            it.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        while (it.moveToNext()) {
                            val data = it.getString(dataIndex)
                            val displayName = it.getString(displayNameIndex)
                            photos.add(data)
                            album.name = displayName
                        }
                        result.postValue(album)
                    }
                }
            }
        })
        return result
    }

    /**
     * Builds the same virtual album as loadAlbums but from a fresh query, with the same cover id
     * and name that AlbumViewModel.selectAlbum checks for.
     */
    fun loadAllPhotos(context: Context): LiveData<AlbumItem> {
        val result = MutableLiveData<AlbumItem>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute(object : Runnable {
            override fun run() {
                val cursor =
                    context.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(
                            MediaStore.Images.Media.DATA
                        ), null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC"
                    )
                if (cursor == null) {
                    result.postValue(null)
                } else {
                    cursor.use {
                        val album = AlbumItem()
                        album.cover = "CLPMAllPhoto"
                        album.name = "全部图片"
                        val photos = ArrayList<String>()
                        album.photos = photos
                        val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                        while (it.moveToNext()) {
                            val data = it.getString(dataIndex)
                            photos.add(data)
                        }
                        result.postValue(album)
                    }
                }
            }
        })
        return result
    }

    /**
     * Appends path to the album whose cover equals the bucket id, or starts a new album named
     * after this row. For rows in buckets A, B, A the result is A with two paths, then B with one.
     * The search is linear, so each row costs time in proportion to the number of buckets.
     */
    private fun addToBucket(
        cover: String,
        name: String?,
        path: String,
        albums: MutableList<AlbumItem>
    ) {
        var found = false
        for (a in albums) {
            if (a.cover == cover) {
                found = true
                a.photos.add(path)
                break
            }
        }
        if (!found) {
            val p = ArrayList<String>()
            p.add(path)
            val a = AlbumItem()
            a.cover = cover
            a.name = name
            a.photos = p
            albums.add(a)
        }
    }

    companion object
}
