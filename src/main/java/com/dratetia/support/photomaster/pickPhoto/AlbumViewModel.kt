/*
 * Exposes photo albums to the UI as LiveData that loads only when a trigger is set. Setting a
 * trigger makes switchMap call the repository, which returns a new LiveData filled from a
 * background thread. The album list follows refreshAlbums. The selected album is fed by two
 * switchMap sources merged in a MediatorLiveData, so whichever of the bucket load or the
 * all-photos load emits last wins.
 */
package com.dratetia.support.photomaster.pickPhoto

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.dratetia.support.photomaster.pickPhoto.model.AlbumItem

class AlbumViewModel(application: Application) : AndroidViewModel(application) {
    private val photoRepository = MediaAlbumRepository()

    private val albumsTrigger = MutableLiveData<Unit>()
    val albums = Transformations.switchMap(albumsTrigger) {
        photoRepository.loadAlbums(application)
    }
    private val bucketIdTrigger = MutableLiveData<String>()
    private val allPhotosTrigger = MutableLiveData<Unit>()
    private val selectedAlbum = MediatorLiveData<AlbumItem>()

    init {
        // Because switchMap drops its previous source, a newer selection of the same kind replaces
        // an unfinished load.
        selectedAlbum.addSource(Transformations.switchMap(bucketIdTrigger) {
            photoRepository.loadAlbumPhotos(application, it)
        }) { selectedAlbum.value = it }
        selectedAlbum.addSource(Transformations.switchMap(allPhotosTrigger) {
            photoRepository.loadAllPhotos(application)
        }) { selectedAlbum.value = it }
    }

    fun getSelectedAlbum(): LiveData<AlbumItem> = selectedAlbum

    fun refreshAlbums() {
        albumsTrigger.value = Unit
    }

    fun selectAlbum(id: String) {
        // "CLPMAllPhoto" is the id of the virtual album holding every photo
        if (id == "CLPMAllPhoto") {
            allPhotosTrigger.value = Unit
        } else {
            bucketIdTrigger.value = id
        }
    }
}
