/*
 * Binds each view field of ChooseFolderView to the view with the matching id, found in source
 * through ButterKnife's Finder and cast to the field's type. Every view is required except
 * slideAwayArea. reset nulls the same fields so the target no longer holds its views.
 */
package com.dratetia.pixelot.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratetia.pixelot.R;

public class ChooseFolderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dratetia.pixelot.views.ChooseFolderView target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name is used to describe
    // which binding was missing.
    view = finder.findRequiredView(source, R.id.newFolder, "field 'mNewFolder'");
    target.mNewFolder = (Button) view;
    view = finder.findRequiredView(source, R.id.newFolderInput, "field 'mNewFolderInput'");
    target.mNewFolderInput = (EditText) view;
    // slideAwayArea is optional, so mSlideAwayView may stay null when the layout lacks it;
    // ChooseFolderView checks for that before animating.
    view = finder.findOptionalView(source, R.id.slideAwayArea);
    target.mSlideAwayView = view;
    view = finder.findRequiredView(source, R.id.defaultFolder, "field 'mDefaultFolder'");
    target.mDefaultFolder = (Button) view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.choose, "field 'mChoose'");
    target.mChoose = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.currentFolder, "field 'mCurrentFolderView'");
    target.mCurrentFolderView = (TextView) view;
    view = finder.findRequiredView(source, R.id.currentSaveFolder, "field 'mCurrentSaveFolderView'");
    target.mCurrentSaveFolderView = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject set, including the optional one.
   */
  public static void reset(com.dratetia.pixelot.views.ChooseFolderView target) {
    target.mNewFolder = null;
    target.mNewFolderInput = null;
    target.mSlideAwayView = null;
    target.mDefaultFolder = null;
    target.mListView = null;
    target.mChoose = null;
    target.mCurrentFolderView = null;
    target.mCurrentSaveFolderView = null;
  }
}
