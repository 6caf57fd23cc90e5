package com.evsanor.pressreader.android.reading.smartflow.viewmodel;

import androidx.lifecycle.ViewModel;

/** The state of the text views of one reader screen. */
public class SmartFlowViewModel extends ViewModel {
}
