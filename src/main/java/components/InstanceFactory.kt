package components

interface InstanceFactory {
    fun create(container: ComponentLookup): Any
}

// Handed in by the component runtime.
interface ComponentLookup
