/*
 * Shows the save-or-share form for the current image: file name, target folder, EXIF copy option,
 * preview, and save and cancel buttons. Field edits are pushed into the injected SaveController.
 * The view registers that controller on the bus while attached and hands itself to it through
 * preInit. The form is then driven through notifyDataReady, reportInitFailure,
 * showOverwriteWarning and setWorking. Inputs start disabled after inflation and are unlocked by
 * setWorking(false). Name, folder and EXIF choice are written to the StateManager bundle on detach
 * and read back on the next attach.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dratetia.pixelot.App;
import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.controller.SaveController;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.dratetia.pixelot.managers.StateManager;
import com.squareup.otto.Bus;

import flow.Flow;

import java.io.File;

import javax.inject.Inject;

public class SaveView extends FrameLayout {
    @InjectView(R.id.name)
    EditText mName;
    @InjectView(R.id.currentFolder)
    TextView mCurrentDirectory;
    @InjectView(R.id.choose)
    ImageButton mChooseDirectory;
    @InjectView(R.id.cancel)
    Button mCancel;
    @InjectView(R.id.save)
    Button mSave;
    @InjectView(R.id.preview)
    ImageView mPreview;
    @InjectView(R.id.forShareNote)
    TextView mForShareNoteView;
    @InjectView(R.id.overwriteNote)
    TextView mOverwriteNoteView;
    @InjectView(R.id.copyExif)
    CheckBox mCopyExif;

    @Inject
    SaveController mController;
    @Inject
    Flow mFlow;
    @Inject
    Bus mBus;
    @Inject
    StateManager mStateManager;

    private boolean mForShare;
    private boolean mShowingOverwriteNote = false;
    private boolean mIsInited = false;

    /**
     * Outside edit mode the context must implement Injector, or this cast throws
     * ClassCastException.
     */
    public SaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            ((Injector) context).inject(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound here, before any of the code below touches them.
        ButterKnife.inject(this);

        // Inputs stay locked until notifyDataReady or reportInitFailure calls setWorking(false).
        mName.setEnabled(false);
        mChooseDirectory.setEnabled(false);
        mSave.setEnabled(false);
        mCancel.setEnabled(false);

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit, whether typed or set in code, goes to the controller and clears the
            // overwrite note. Validation is skipped until mIsInited is true, so the name restored
            // in onAttachedToWindow is pushed to the controller without being validated.
            @Override
            public void afterTextChanged(Editable s) {
                mController.setSaveFileName(s.toString());
                showOverwriteWarning(false);
                if (mIsInited) {
                    validateForm();
                }
            }
        });
        mSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overwrite flag tells the controller whether the overwrite note is on screen
                // at the time of this click.
                mController.onSaveClicked(mForShare, mShowingOverwriteNote);
            }
        });
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlow.goBack();
            }
        });
        mChooseDirectory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation to the folder chooser runs 100 ms after the click and carries the
                // share flag with it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlow.goTo(new App.ChooseFolder(mForShare));
                    }
                }, 100);
            }
        });
        mCopyExif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mController.setCopyExif(isChecked);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // The controller, not this view, is the bus subscriber. It receives this view before
            // any saved state is restored.
            mBus.register(mController);
            mController.preInit(this);

            addOnLayoutChangeListener(mOnLayoutChangeListener);
            // mIsInited becomes true one medium animation time after attach and is never set back
            // to false.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsInited = true;
                }
            }, getResources().getInteger(android.R.integer.config_mediumAnimTime));

            // Setting the saved values fires the text and checkbox listeners, so the name and EXIF
            // choice reach the controller; the folder is only shown in its text view. Missing keys
            // leave the fields unchanged, and EXIF defaults to unchecked.
            String saveFilename = mStateManager.getBundle().getString(StateManager.SAVE_FILENAME);
            if (saveFilename != null) {
                mName.setText(saveFilename);
            }
            String saveDirectory = mStateManager.getBundle().getString(StateManager.SAVE_DIRECTORY);
            if (saveDirectory != null) {
                mCurrentDirectory.setText(saveDirectory);
            }
            mCopyExif.setChecked(mStateManager.getBundle().getBoolean(StateManager.SAVE_COPY_EXIF, false));
        }
    }

    /**
     * On each layout change, asks the controller for a bitmap scaled to the new size; for example,
     * bounds from 0,0 to 720,400 request 720 by 400. The request is posted to run after the layout
     * pass and is skipped if the preview is not bound.
     */
    private final OnLayoutChangeListener mOnLayoutChangeListener = new OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom,
                                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final int width = right - left;
            final int height = bottom - top;
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (mPreview != null) {
                        mPreview.setImageBitmap(mController.getScaledBitmap(width, height));
                    }
                }
            });
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Undoes the attach steps and stores the controller's current values so the next attach
        // restores them.
        mBus.unregister(mController);
        removeOnLayoutChangeListener(mOnLayoutChangeListener);

        mStateManager.getBundle().putString(StateManager.SAVE_FILENAME, mController.getSaveFileName());
        mStateManager.getBundle().putString(StateManager.SAVE_DIRECTORY, mController.getSaveFolderName());
        mStateManager.getBundle().putBoolean(StateManager.SAVE_COPY_EXIF, mController.shouldCopyExif());
    }

    /**
     * Sets the label, icon and note for share or save. showOverwriteWarning later resets only the
     * label from mForShare, not the icon.
     */
    public void setForShare(boolean forShare) {
        mForShare = forShare;
        mSave.setText(forShare ? R.string.button_share : R.string.button_save);
        Drawable buttonDrawable = getResources()
                .getDrawable(forShare ? R.drawable.ic_action_share : R.drawable.ic_action_save);
        mSave.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);

        mForShareNoteView.setVisibility(forShare ? VISIBLE : GONE);
    }

    /**
     * The folder is shown as an absolute path, while detach stores the controller's raw folder
     * name. setWorking(false) enables save before validateForm, which may disable it again; in the
     * reverse order, save would stay enabled on invalid input.
     */
    public void notifyDataReady() {
        mName.setText(mController.getSaveFileName());
        File file = new File(mController.getSaveFolderName());
        mCurrentDirectory.setText(file.getAbsolutePath());
        setWorking(false);
        validateForm();
    }

    public void reportInitFailure() {
        Toast.makeText(getContext(), R.string.error_no_image_loaded, Toast.LENGTH_SHORT).show();
        setWorking(false);
        validateForm();
    }

    /**
     * Hiding the note restores the share or save label according to mForShare.
     */
    public void showOverwriteWarning(boolean show) {
        mShowingOverwriteNote = show;
        mOverwriteNoteView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            mSave.setText(getResources().getString(R.string.overwrite));
        } else if (mForShare) {
            mSave.setText(getResources().getString(R.string.button_share));
        } else {
            mSave.setText(getResources().getString(R.string.button_save));
        }
    }

    /**
     * Toggles the four inputs but not the EXIF box, then posts the status on the bus, where
     * ModeGroup subscribes to WorkStatusChangeEvent.
     */
    public void setWorking(boolean working) {
        mName.setEnabled(!working);
        mChooseDirectory.setEnabled(!working);
        mSave.setEnabled(!working);
        mCancel.setEnabled(!working);
        mBus.post(new WorkStatusChangeEvent(working, false));
    }

    /**
     * Checks the folder and the name separately and marks each bad field with the error color and
     * a delete icon on its right. Save is enabled only when both checks pass.
     */
    private void validateForm() {
        boolean hasError = false;
        if (!mController.isFolderOK()) {
            mCurrentDirectory.setTextColor(getResources().getColor(R.color.colorTextError));
            mCurrentDirectory.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_delete, 0);
            hasError = true;
        } else {
            mCurrentDirectory.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            mCurrentDirectory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (!mController.isFileNameOK()) {
            mName.setTextColor(getResources().getColor(R.color.colorTextError));
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_delete, 0);
            hasError = true;
        } else {
            mName.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mSave.setEnabled(!hasError);
    }
}
