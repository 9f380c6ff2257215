/*
 * Wraps the SavedPreferencesCache passed in at construction so the UI can read and save
 * preferences through a ViewModel, keeping no copy itself.
 */
package com.raltevik.pilot

import androidx.lifecycle.ViewModel
import com.raltevik.pilot.components.SavedPreferences
import com.raltevik.pilot.components.SavedPreferencesCache

class PersistentViewModel(private val preferencesCache: SavedPreferencesCache) : ViewModel() {
    fun getPreferences(): SavedPreferences {
        // Reads the cache on every call rather than holding a copy.
        return preferencesCache.preferences
    }
    fun savePreferences(savedPreferences: SavedPreferences) {
        preferencesCache.savePreferences(savedPreferences)
    }
}
