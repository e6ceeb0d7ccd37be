/*
 * Contract for a host of the model viewer. It exposes the GL surface, topology and selection
 * state, isolation and selection callbacks, design loading by urn and bearer, and a screenshot
 * action.
 */
package com.evrinex.lmv.ui.fragments;

import android.opengl.GLSurfaceView;

public interface ViewerInterface {
  GLSurfaceView getViewer();

  boolean hasTopology();

  long[] getSelectedNodes();

  void onPartsSelectedForIsolation(long[] ids);

  void onPartUnselectedForIsolation();

  void onPartsSelectedForSelection(long[] ids);

  void onPartUnselectedForSelection();

  boolean isMeasureAvailable();

  void loadDesignData(String urn, String bearer, Runnable mUpdateUI, long timeOut);

  void onScreenshotClicked();
}
