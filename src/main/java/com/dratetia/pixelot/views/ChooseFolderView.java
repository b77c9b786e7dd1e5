/*
 * A screen for browsing folders, creating a subfolder and choosing the shown folder as the save
 * folder. The constructor injects the view and its controller through the context's Injector and
 * installs a back handler. onFinishInflate binds the widgets, wires the listeners and the list
 * adapter, then hands the view to the controller. On attach it asks the controller to load the
 * folder kept in the StateManager bundle, or else the current save folder. updateView shows a
 * folder and its subfolders, restoring saved list and input state on its first call. On detach it
 * writes the list state, the focused folder and the pending input text into that bundle for a
 * later instance to read.
 */
package com.dratetia.pixelot.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.OnBackPressedHelper;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.controller.ChooseFolderController;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.model.FolderDescriptor;
import com.squareup.otto.Bus;

import flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ChooseFolderView extends FrameLayout {
    @Inject
    FileManager mFileManager;
    @Inject
    Flow mFlow;
    @Inject
    ChooseFolderController mController;
    @Inject
    OnBackPressedHelper mOnBackPressedHelper;
    @Inject
    StateManager mStateManager;
    @Inject
    Bus mBus;


    @InjectView(R.id.newFolder)
    Button mNewFolder;
    @InjectView(R.id.newFolderInput)
    EditText mNewFolderInput;
    @InjectView(R.id.slideAwayArea)
    @Optional
    View mSlideAwayView;
    @InjectView(R.id.defaultFolder)
    Button mDefaultFolder;
    @InjectView(R.id.list)
    ListView mListView;
    @InjectView(R.id.choose)
    ImageButton mChoose;
    @InjectView(R.id.currentFolder)
    TextView mCurrentFolderView;
    @InjectView(R.id.currentSaveFolder)
    TextView mCurrentSaveFolderView;

    /**
     * True while the new-folder input is slid in; the back handler reads it to decide whether to
     * consume the press.
     */
    private boolean mShowingCreateFolderInput = false;
    /**
     * Starts empty so the adapter reports zero rows before the first updateView; it is then
     * replaced by an unmodifiable view of the list passed in.
     */
    private List<FolderDescriptor> mFolders = new ArrayList<>();
    private FolderListAdapter mAdapter;
    /**
     * True until the first updateView, so saved bundle state is restored only once per instance.
     */
    private boolean mFirstLoad = true;

    public ChooseFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Injector) context).inject(this);
        ((Injector) context).inject(mController);

        // Relies on the injection above having filled mOnBackPressedHelper. While the input shows,
        // back clears the text, drops the saved pending input, hides the field with animation and
        // returns true. Otherwise it returns false so the press goes on to other handling.
        mOnBackPressedHelper.setOnBackPressedListener(new OnBackPressedHelper.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                boolean handled = true;
                if (mShowingCreateFolderInput) {
                    mNewFolderInput.setText(null);
                    mStateManager.getBundle().remove(StateManager.CHOOSE_FOLDER_NEW_INPUT);
                    showNewFolderInput(false, true);
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Widget fields are null until this runs, so it must come before any listener setup below.
        ButterKnife.inject(this);

        mNewFolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewFolderInput(true, true);
            }
        });

        mNewFolderInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;
                // Only the Done action is handled; the input is hidden, a folder is made only for
                // non-empty text, and the text is cleared either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showNewFolderInput(false, true);
                    if (mNewFolderInput.getText() != null && !"".equals(mNewFolderInput.getText().toString())) {
                        mController.mkdir(mNewFolderInput.getText().toString());
                    }
                    mNewFolderInput.setText(null);
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // Folder names must not contain path separators
        mNewFolderInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    // If any inserted character is '/', returning "" discards the whole insertion.
                    // For example, pasting "a/b" adds nothing, while returning null keeps the
                    // source unchanged.
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (source.charAt(i) == '/') {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        mDefaultFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the list to the file manager's default folder without choosing it.
                mController.updateFolderList(mFileManager.getDefaultFolder());
            }
        });

        mChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a writable folder can be chosen: its path becomes the save folder and Flow
                // goes back, otherwise a toast shows and the screen stays.
                if (mController.isCurrentFolderWritable()) {
                    mFileManager.setCurrentSaveFolder(mController.getCurrentFolderPath());
                    mFlow.goBack();
                } else {
                    Toast.makeText(getContext(), R.string.toast_folder_not_writable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mAdapter = new FolderListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same mFolders the adapter displays, so a tap navigates into
                // that row's folder, the ".." row included.
                mController.updateFolderList(mFolders.get(position).getAbsolutePath());
            }
        });

        // Done last so the controller receives a view whose widgets and adapter already exist.
        mController.setView(this);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(mNewFolderInput.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Loading starts here rather than in onFinishInflate, so each reattach reloads from the bundle
     * or the save folder.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Prefers the folder stored on the last detach, so returning to the screen reopens where
        // the user was.
        String focusedfolder = mStateManager.getBundle().getString(StateManager.CHOOSE_FOLDER_FOCUSED);
        if (focusedfolder != null) {
            mController.updateFolderList(focusedfolder);
        } else {
            mController.updateFolderList(mFileManager.getCurrentSaveFolder());
        }
        // Registered only while attached; onDetachedFromWindow unregisters it.
        mBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBus.unregister(this);

        // These three keys are read back by onAttachedToWindow (focused folder) and the first
        // updateView (list state and input text).
        mStateManager.getBundle().putParcelable(StateManager.CHOOSE_FOLDER_LIST, mListView.onSaveInstanceState());
        mStateManager.getBundle().putString(StateManager.CHOOSE_FOLDER_FOCUSED, mController.getCurrentFolderPath());
        mStateManager.getBundle().putString(StateManager.CHOOSE_FOLDER_NEW_INPUT, (mNewFolderInput.getText() != null ? mNewFolderInput.getText().toString() : null));
    }

    public void updateView(FolderDescriptor folder, List<FolderDescriptor> subfolders) {
        // On the first call only, the list scroll state is restored. Saved non-empty text reopens
        // the input without animation; otherwise the input is placed hidden.
        if (mFirstLoad) {
            Parcelable state = mStateManager.getBundle().getParcelable(StateManager.CHOOSE_FOLDER_LIST);
            if (state != null) {
                mListView.onRestoreInstanceState(state);
            }

            String inputString = mStateManager.getBundle().getString(StateManager.CHOOSE_FOLDER_NEW_INPUT);
            if (inputString != null && !"".equals(inputString)) {
                mNewFolderInput.setText(inputString);
                showNewFolderInput(true, false);
            } else {
                showNewFolderInput(false, false);
            }
        }
        mFirstLoad = false;
        mCurrentSaveFolderView.setText(mFileManager.getCurrentSaveFolder());
        mCurrentFolderView.setText(folder.getAbsolutePath());
        // The icon mirrors the writability check that mChoose's click handler applies.
        mChoose.setImageResource(folder.isWritable() ? R.drawable.ic_check_circle_black_48dp : R.drawable.ic_error_black_48dp);
        // The list reference is swapped before notifying, so the adapter reads the new subfolders
        // on redraw.
        mFolders = Collections.unmodifiableList(subfolders);
        mAdapter.notifyDataSetChanged();
    }

    private void showNewFolderInput(boolean show, boolean animate) {
        mShowingCreateFolderInput = show;

        // When the optional slide-away area is absent, the New folder button itself is slid aside.
        final View buttonViewToAnimate = mSlideAwayView == null ? mNewFolder : mSlideAwayView;

        if (animate) {
            AnimatorSet set = new AnimatorSet();

            if (show) {
                // Showing slides the button left by its own width while the input slides in from
                // its width to 0. With both 300 wide, the button goes 0 to -300 and the input 300
                // to 0.
                set.play(ObjectAnimator.ofFloat(buttonViewToAnimate, View.TRANSLATION_X, 0, -buttonViewToAnimate.getWidth()));
                set.play(ObjectAnimator.ofFloat(mNewFolderInput, View.TRANSLATION_X, mNewFolderInput.getWidth(), 0));


                // Focus, enabling and the soft keyboard wait for the animation to end so the field
                // is in place first.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mNewFolderInput.requestFocus();
                        mNewFolderInput.setEnabled(true);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(mNewFolderInput.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });
            } else {
                // Hiding reverses the show animation, returning the button to 0 and pushing the
                // input out to its own width.
                set.play(ObjectAnimator.ofFloat(buttonViewToAnimate, View.TRANSLATION_X, -buttonViewToAnimate.getWidth(), 0));
                set.play(ObjectAnimator.ofFloat(mNewFolderInput, View.TRANSLATION_X, 0, mNewFolderInput.getWidth()));


                // The input is disabled and loses focus only after it has slid away, and the
                // keyboard is then hidden.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mNewFolderInput.clearFocus();
                        mNewFolderInput.setEnabled(false);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mNewFolderInput.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
            }
            set.start();
        } else {
            // Without animation the views jump straight to the end positions. getWidth is 0 before
            // layout, in which case no offset is applied.
            buttonViewToAnimate.setTranslationX(show ? -buttonViewToAnimate.getWidth() : 0);
            mNewFolderInput.setTranslationX(show ? 0 : mNewFolderInput.getWidth());

            mNewFolderInput.setEnabled(show);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromInputMethod(mNewFolderInput.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Reads the enclosing view's mFolders directly, so it reflects each replacement once
     * notifyDataSetChanged is called.
     */
    public class FolderListAdapter extends BaseAdapter {

        public class ViewHolder {
            private TextView name;
        }

        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vh;

            // A row is inflated, and its TextView cached in a ViewHolder tag, only when no
            // recycled view is supplied; recycled rows reuse the tag.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.choose_folder_row, parent, false);
                vh = new ViewHolder();
                vh.name = v.findViewById(R.id.name);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }

            String name = mFolders.get(position).getName();
            // The ".." entry is labelled with the R.string.up text in parentheses after it; other
            // rows show the folder name as is.
            if ("..".equals(name)) {
                vh.name.setText(".. (" + getResources().getString(R.string.up) + ")");
            } else {
                vh.name.setText(mFolders.get(position).getName());
            }

            return v;
        }

    }

}
