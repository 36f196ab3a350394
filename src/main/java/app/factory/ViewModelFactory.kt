package app.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.StreamRepository

/**
 * Builds the view models that take the stream repository (StreamCatViewModel, ImportViewModel)
 * through their (StreamRepository) constructor.
 */
class ViewModelFactory(private val repository: StreamRepository) : ViewModelProvider.Factory {
    /**
     * A view model without a public (StreamRepository) constructor makes getConstructor throw
     * NoSuchMethodException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(StreamRepository::class.java).newInstance(repository)
}
