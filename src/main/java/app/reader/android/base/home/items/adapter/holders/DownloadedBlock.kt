package app.reader.android.base.home.items.adapter.holders

import app.reader.android.base.home.downloads.viewmodel.DownloadedViewModel

/** The content of the library's row of downloaded issues. */
class DownloadedBlock(val viewModel: DownloadedViewModel)
