/*
 * Creates a view model by finding the initializer registered for the requested class and running
 * it with the given creation extras, and fails when none matches.
 */
package app.viewmodel

import androidx.lifecycle.H_2
import androidx.lifecycle.K_2

class InitializerViewModelFactory(vararg initializers: ViewModelInitializer<*>) :
    K_2 {

    @JvmField
    val initializers: Array<out ViewModelInitializer<*>> = initializers

    override fun create(
        modelClass: Class<*>,
        extras: CreationExtras
    ): H_2 {

        var viewModel: H_2? = null
        // The scan has no early exit, so when two initializers share a class the later one wins.
        initializers.forEach { initializer ->
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as H_2
            }
        }

        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
