/*
 * Binds BlurView's layout children to its fields and wires two of them to its handlers. inject
 * looks up each id in source through the finder, casts the view to the field's type and stores it;
 * findRequiredView fails when an id is missing, and the string names the field for that failure.
 * The text input's editor action goes to onTextInputEditorAction and the delete button's click
 * goes to onDeleteLayerClicked. reset sets every bound field back to null but does not remove the
 * listeners.
 */
package com.dratetia.pixelot.views;

import android.view.View;

import butterknife.ButterKnife;

import com.dratetia.pixelot.R;

public class BlurView$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.dratetia.pixelot.views.BlurView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.blurImageView, "field 'mBlurImageView'");
    target.mBlurImageView = (com.dratetia.pixelot.views.BlurImageView) view;
    view = finder.findRequiredView(source, R.id.modeHelp, "field 'mModeHelp'");
    target.mModeHelp = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.blockShape, "field 'mBlockShapeSpinner'");
    target.mBlockShapeSpinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.blockSizeLabel, "field 'mBlockSizeLabel'");
    target.mBlockSizeLabel = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.blockSize, "field 'mBlockSizeSeekBar'");
    target.mBlockSizeSeekBar = (android.widget.SeekBar) view;
    view = finder.findRequiredView(source, R.id.textInput, "field 'mTextInput' and method 'onTextInputEditorAction'");
    target.mTextInput = (android.widget.EditText) view;
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        // The key event p2 is dropped; only the view and action id reach the handler, and its
        // boolean result tells the text view whether the action was consumed.
        @Override public boolean onEditorAction(
          android.widget.TextView p0,
          int p1,
          android.view.KeyEvent p2
        ) {
          // The cast to EditText holds because this listener is set on the same view that was just
          // stored as mTextInput.
          return target.onTextInputEditorAction((android.widget.EditText) p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.textSize, "field 'mTextSizeSpinner'");
    target.mTextSizeSpinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.delete, "field 'mDeleteButton' and method 'onDeleteLayerClicked'");
    target.mDeleteButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onDeleteLayerClicked();
        }
      });
    // The divider and size label are stored as plain Views, so they need no cast; BlurView only
    // changes their visibility.
    view = finder.findRequiredView(source, R.id.textInputDivider, "field 'mTextInputDivider'");
    target.mTextInputDivider = view;
    view = finder.findRequiredView(source, R.id.textSizeLabel, "field 'mTextSizeLabel'");
    target.mTextSizeLabel = view;
  }

  public static void reset(com.dratetia.pixelot.views.BlurView target) {
    target.mBlurImageView = null;
    target.mModeHelp = null;
    target.mBlockShapeSpinner = null;
    target.mBlockSizeLabel = null;
    target.mBlockSizeSeekBar = null;
    target.mTextInput = null;
    target.mTextSizeSpinner = null;
    target.mDeleteButton = null;
    target.mTextInputDivider = null;
    target.mTextSizeLabel = null;
  }
}
