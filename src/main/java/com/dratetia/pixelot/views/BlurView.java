/*
 * Hosts the blur editor's on-screen controls and passes user input to the injected BlurController.
 * The controller gets this view and is registered on the event bus only while the view is attached
 * to a window, and both are released on detach. Child views are bound in onFinishInflate, and the
 * public update methods such as updateShapeMenu, setTool, showTextInput and setJobRunning need
 * that binding first. Shape, size, text and delete actions are forwarded to the controller, and
 * each tool change briefly fades in a help message.
 */
package com.dratetia.pixelot.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.dratetia.pixelot.R;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.controller.BlurController;
import com.dratetia.pixelot.model.Brush;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BlurView extends RelativeLayout {

  @Inject BlurController mController;
  @Inject Bus mBus;

  @InjectView(R.id.blurImageView) BlurImageView mBlurImageView;
  @InjectView(R.id.modeHelp) TextView mModeHelp;

  @InjectView(R.id.blockShape) Spinner mBlockShapeSpinner;
  @InjectView(R.id.blockSizeLabel) TextView mBlockSizeLabel;
  @InjectView(R.id.blockSize) SeekBar mBlockSizeSeekBar;

  @InjectView(R.id.textInput) EditText mTextInput;
  @InjectView(R.id.textSize) Spinner mTextSizeSpinner;
  @InjectView(R.id.delete) Button mDeleteButton;
  @InjectView(R.id.textInputDivider) View mTextInputDivider;
  @InjectView(R.id.textSizeLabel) View mTextSizeLabel;

  /**
   * Holds labels such as "16px". The text-size spinner's position indexes this list, and the "px"
   * suffix is stripped again when text is submitted.
   */
  private final List<String> mTextSizes = new ArrayList<>();
  private final List<ShapeSpinnerItemAdapter.ShapeSpinnerItem> mShapeSpinnerItems = new ArrayList<>();
  private final ArrayAdapter<String> mTextSizeAdapter;

  /**
   * Keeps the current help fade so a later tool change can cancel one that is still running.
   */
  private AnimatorSet mAnimatorSet;

  public BlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Skips dependency injection in the layout editor's preview, so there mController and mBus
    // stay null.
    if (!isInEditMode()) {
      Utils.inject(context, this);
    }

    // Text sizes step by 4px up to 128px, then by 8px.
    for (int i = 16; i <= 256; i += i >= 128 ? 8 : 4) {
      // This gives 29 sizes from 16 to 128 in steps of 4, then 16 sizes from 136 to 256 in steps
      // of 8, for 45 labels in all.
      mTextSizes.add(i + "px");
    }
    mTextSizeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, mTextSizes);
  }

  @OnClick(R.id.delete)
  public void onDeleteLayerClicked() {
    mController.onDeleteLayerClicked();
    // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly; showTextInput
    // opens it with SHOW_IMPLICIT, so it can be hidden here.
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  @OnEditorAction(R.id.textInput)
  public boolean onTextInputEditorAction(EditText textInput, int actionId) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      // Turns the selected label back into a number; for example, "104px" becomes 104.
      int textSize = Integer.parseInt(((String) mTextSizeSpinner.getSelectedItem()).replace("px", ""));
      mController.onTextSubmitted(textInput.getText().toString(), textSize);
      textInput.setText(null);

      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

      showTextInput(false);
    }
    // Returns true for every action id, so actions other than Done are consumed as well, with no
    // effect.
    return true;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Outside the preview, injection has already set the fields. Inside the preview, this runs
    // only if mBus happens to be set.
    if (!isInEditMode() || mBus != null) {
      mController.setView(this);
      // The view is handed over before registration, so any event delivered when the controller is
      // registered finds its view already set.
      mBus.register(mController);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (!isInEditMode() || mBus != null) {
      // This reverses the attach order: the controller stops receiving events before its view is
      // cleared.
      mBus.unregister(mController);
      mController.setView(null);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.inject(this);

    // The image starts disabled; setJobRunning(false) is what enables it in this class.
    mBlurImageView.setEnabled(false);

    mBlockShapeSpinner.setAdapter(new ShapeSpinnerItemAdapter(getContext(), mShapeSpinnerItems));
    mBlockShapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mController.onShapeSelected(mShapeSpinnerItems.get(position).shape);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // With no selection, the square is used.
        mController.onShapeSelected(Brush.SHAPE_SQUARE);
      }
    });

    mBlockSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, as in updateShapeMenu, is not echoed back to the controller.
        if (fromUser) {
          mController.onSizeIndexSelected(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Ignore
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Ignore
      }
    });

    mTextSizeSpinner.setAdapter(mTextSizeAdapter);
    // Defaults to the middle entry: 45 / 2 = 22, which is "104px".
    mTextSizeSpinner.setSelection(mTextSizes.size() / 2);
  }

  @SuppressLint("SetTextI18n")
  public void updateShapeMenu(Brush brush) {
    // If no item matches the brush's shape, the current selection stays.
    for (int i = 0; i < mShapeSpinnerItems.size(); i++) {
      ShapeSpinnerItemAdapter.ShapeSpinnerItem shapeSpinnerItem = mShapeSpinnerItems.get(i);
      if (shapeSpinnerItem.shape == brush.getShape()) {
        mBlockShapeSpinner.setSelection(i);
        break;
      }
    }

    int[] sizes = Brush.getSizesForShape(brush.getShape());
    // Seek bar positions 0 to length - 1 index into sizes; for example, 5 sizes give a maximum of
    // 4.
    mBlockSizeSeekBar.setMax(sizes.length - 1);
    for (int i = 0; i < sizes.length; i++) {
      // If the brush size is not in the list, both the progress and the label stay unchanged.
      if (brush.getSize() != sizes[i]) {
        continue;
      }

      if (mBlockSizeSeekBar.getProgress() != i) {
        mBlockSizeSeekBar.setProgress(i);
      }
      mBlockSizeLabel.setText(sizes[i] + "px");
      break;
    }
  }

  public void setTool(int currentTool) {
    switch (currentTool) {
      case BlurController.MODE_NORMAL:
        mModeHelp.setText(R.string.toast_blur);
        showTextInput(false);
        break;
      // Sample keeps the previous help text.
      case BlurController.MODE_SAMPLE:
        showTextInput(false);
        break;
      case BlurController.MODE_UNDO:
        mModeHelp.setText(R.string.toast_begin_undo);
        showTextInput(false);
        break;
      case BlurController.MODE_ZOOM:
        mModeHelp.setText(R.string.toast_zoom);
        showTextInput(false);
        break;
      // Text sets help text but leaves the text input's visibility unchanged.
      case BlurController.MODE_TEXT:
        mModeHelp.setText(R.string.toast_input_text);
        break;
      default:
        showTextInput(false);
        mModeHelp.setText(null);
    }

    // The help fade restarts on every call, including the default case where the help text is
    // cleared.
    showModeHelpView();
    mBlurImageView.setTool(currentTool);
  }

  public void showTextInput(boolean show) {
    showTextInput(show, null);
  }

  public void showTextInput(boolean show, String text) {
    mTextInput.setVisibility(show ? VISIBLE : GONE);
    mTextInputDivider.setVisibility(show ? VISIBLE : GONE);
    mTextSizeSpinner.setVisibility(show ? VISIBLE : GONE);
    mTextSizeLabel.setVisibility(show ? VISIBLE : GONE);
    mDeleteButton.setVisibility(show ? VISIBLE : GONE);

    if (show) {
      mTextInput.setText(text);
      // Waits 100 ms after the fields become visible, then focuses the input and asks for the
      // keyboard.
      postDelayed(new Runnable() {
        @Override
        public void run() {
          mTextInput.requestFocus();

          InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imgr.showSoftInput(mTextInput, InputMethodManager.SHOW_IMPLICIT);
        }
      }, 100);
    }
  }

  /**
   * Only the image, shape and size controls are locked while a job runs; the text controls are
   * left as they are.
   */
  public void setJobRunning(boolean running) {
    mBlurImageView.setEnabled(!running);
    mBlockShapeSpinner.setEnabled(!running);
    mBlockSizeSeekBar.setEnabled(!running);
  }

  private void showModeHelpView() {
    if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
      // Cancelling an AnimatorSet also calls onAnimationEnd, which hides the help, and the new
      // set's start shows it again.
      mAnimatorSet.cancel();
    }

    mAnimatorSet = new AnimatorSet();
    // The timeline is a 350 ms fade-in, then a 4200 ms hold from the start delay, then a 350 ms
    // fade-out: 4900 ms in all.
    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(mModeHelp, View.ALPHA, 1.0f).setDuration(350);
    ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(mModeHelp, View.ALPHA, 0.0f).setDuration(350);
    fadeOutAnimator.setStartDelay(4200);

    mAnimatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Start the fade-in from transparent when the help is fully shown.
        if (mModeHelp.getAlpha() == 1.0f) {
          mModeHelp.setAlpha(0.0f);
        }
        mModeHelp.setVisibility(VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The help is hidden again once the fade-out finishes, and also when a cancel triggers
        // this end callback.
        mModeHelp.setVisibility(GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        // Ignore
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        // Ignore
      }
    });

    mAnimatorSet.play(fadeInAnimator).before(fadeOutAnimator);
    mAnimatorSet.start();
  }

  public void setFullImageBitmap(Bitmap fullImageBitmap) {
    mBlurImageView.setFullImageBitmap(fullImageBitmap);
  }

  public void invalidateImage() {
    // Guards against calls made before onFinishInflate has bound mBlurImageView, or after reset
    // has cleared it.
    if (mBlurImageView != null) {
      mBlurImageView.invalidate();
    }
  }

  /**
   * Shows a short toast built from a string resource id; the overload below takes literal text
   * instead.
   */
  public void showNotice(int messageId) {
    Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
  }

  public void showNotice(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }
}
