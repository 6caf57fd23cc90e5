package app.orders.repository

import app.reader.android.core.content.hotzone.HotzoneController

/** The user's issues as the library loads them, with the last hotzone status that the app learned. */
class IssueRepository : HotzoneController()
