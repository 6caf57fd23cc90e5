package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** The base of the app's RecyclerView adapters. */
public abstract class ViewAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
