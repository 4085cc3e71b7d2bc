/*
 * Wraps any layout in a dialog. The nested builder collects the layout id, the inflation listener
 * and the content source, and build() copies them onto a new fragment. The base class reads them
 * back when it inflates the view and when it dismisses.
 */
package com.garlevel.loan.common.view.dialog;

import android.view.View;

import com.garlevel.loan.common.view.dialog.base.BaseDialogFragment;

import unnamed.ContentProvider;
import unnamed.DialogListener;

public class CommonDialogFragment extends BaseDialogFragment {
    private int layoutId = 0;
    private ContentProvider contentProvider;
    private DialogListener viewListener;


    @Override
    public Object provideContent() {
        // This value is what the base class passes to its dismiss callbacks; with no provider set,
        // those callbacks receive null.
        return contentProvider == null ? null : contentProvider.getContent();
    }

    @Override
    protected int returnLayoutId() {
        // Left at 0, this makes the base onCreateView inflate nothing and return null.
        return layoutId;
    }

    @Override
    protected void onViewInflated(View view) {
        if (viewListener != null) {
            viewListener.onViewInflated(view);
        }
    }

    /**
     * Nothing needs loading here, so the base class's visible-and-initiated hook does no work for
     * this dialog.
     */
    @Override
    protected void initProcess() {

    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setViewListener(DialogListener viewListener) {
        this.viewListener = viewListener;
    }
    public void setContentProvider(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    public static class CommonDialogBuilder extends DialogBuilder<CommonDialogFragment>{
        private int layoutId = 0;
        private DialogListener viewListener;
        private ContentProvider contentProvider;

        public CommonDialogBuilder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }


        public CommonDialogBuilder setViewListener(DialogListener viewListener) {
            this.viewListener = viewListener;
            return this;
        }

        public CommonDialogBuilder setContentProvider(ContentProvider contentProvider) {
            this.contentProvider = contentProvider;
            return this;
        }

        /**
         * Each call makes a fresh fragment from the builder's current fields, so one builder can
         * produce several dialogs with the same setup.
         */
        public CommonDialogFragment build() {
            CommonDialogFragment dialog = new CommonDialogFragment();
            dialog.setLayoutId(layoutId);
            dialog.setViewListener(viewListener);
            dialog.setContentProvider(contentProvider);
            return dialog;
        }
    }
}
