/*
 * Holds the repository and the completed and loading flags that the EPG import step posts to.
 */
package viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.StreamRepository

class ImportViewModel(val repository: StreamRepository) : ViewModel() {

    val completed = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

}
