package androidx.databinding

/** Supplies binding adapters to bindings; none of this app's hand-written bindings need one. */
interface DataBindingComponent
