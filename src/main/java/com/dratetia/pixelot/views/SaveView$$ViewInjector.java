package com.dratetia.pixelot.views;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratetia.pixelot.R;

/**
 * A view injector for the SaveView view.
 */
public class SaveView$$ViewInjector {
    /**
     * Injects views into the fields of {@code target}
     *
     * @param finder The finder used to inject into the target object.
     * @param target the view object into which to map resources, can be any {@code Object}
     * @param source the object containing the resources to map into the target object, can be anything
     *     implemented by the provided {@code finder}, e.g. {@code Activity}, {@code View}, etc.
     */
    public static void inject(ButterKnife.Finder finder, final SaveView target, Object source) {
        // Reached through ButterKnife.inject(this) in onFinishInflate, so source is the SaveView
        // itself.
        View view;
        // Every view is required: a missing id throws with a message naming the field. Each cast
        // must match the view type in the layout, or it throws ClassCastException.
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = (EditText) view;
        view = finder.findRequiredView(source, R.id.currentFolder, "field 'mCurrentDirectory'");
        target.mCurrentDirectory = (TextView) view;
        view = finder.findRequiredView(source, R.id.choose, "field 'mChooseDirectory'");
        target.mChooseDirectory = (ImageButton) view;
        view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
        target.mCancel = (Button) view;
        view = finder.findRequiredView(source, R.id.save, "field 'mSave'");
        target.mSave = (Button) view;
        view = finder.findRequiredView(source, R.id.preview, "field 'mPreview'");
        target.mPreview = (ImageView) view;
        view = finder.findRequiredView(source, R.id.forShareNote, "field 'mForShareNoteView'");
        target.mForShareNoteView = (TextView) view;
        view = finder.findRequiredView(source, R.id.overwriteNote, "field 'mOverwriteNoteView'");
        target.mOverwriteNoteView = (TextView) view;
        view = finder.findRequiredView(source, R.id.copyExif, "field 'mCopyExif'");
        target.mCopyExif = (CheckBox) view;
    }

    /**
     * Resets all injected fields in {@code target} to their default values.
     *
     * @param target The object to reset.
     */
    public static void reset(SaveView target) {
        // After reset the view fields are null. The preview runnable in SaveView checks mPreview,
        // but the other handlers do not.
        target.mName = null;
        target.mCurrentDirectory = null;
        target.mChooseDirectory = null;
        target.mCancel = null;
        target.mSave = null;
        target.mPreview = null;
        target.mForShareNoteView = null;
        target.mOverwriteNoteView = null;
        target.mCopyExif = null;
    }
}
