/*
 * A dialog screen that shows the strings of its resource_ids argument, one per row, in a black
 * ListView built in code.
 */
package com.evsanor.pressreader.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsanor.pressreader.android.controllers.BaseDialogController;

import java.util.ArrayList;

/** The pictures of a page's gallery, by their resource ids ("resource_ids"); back closes it. */
public class MediaGalleryController extends BaseDialogController {
    public MediaGalleryController(Bundle args) {
        super(args);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        // A missing argument shows an empty list instead of failing.
        ArrayList<String> ids = getArgs().getStringArrayList("resource_ids");
        ListView list = new ListView(container.getContext());
        // Alpha FF with red, green and blue at 00 makes opaque black.
        list.setBackgroundColor(0xFF000000);
        // Each row shows the id as text through simple_list_item_1.
        list.setAdapter(new ArrayAdapter<>(container.getContext(), android.R.layout.simple_list_item_1,
                ids != null ? ids : new ArrayList<>()));
        return list;
    }
}
