package app.orders.model

/** Something that keeps a screen's view model state; the sign-in screen only holds it as a type. */
interface ViewModelHolder
