/*
 * Shows a source bitmap inside a child filter fragment and reports the filtered result back to the
 * host through FilterCallback. The child FrameFragment is created or found under the tag
 * "MY_FRAGMENT" while the view is built. Its results come back through ImageCallback, which shows
 * the bitmap and stores it in appliedBitmap. Item selections set filterSelected, and while that
 * flag is set the apply and cancel buttons only end the edit in the child. With the flag clear,
 * they close through the callback. showBitmap may be called before the view exists, because the
 * bitmap is kept and set again in onActivityCreated.
 */
package com.fennolor.art.studio.filter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.effect.FrameSettings;

import java.lang.reflect.Field;

public class FullFilterFragment extends Fragment {
    private TextView titleText;
    Context context;
    Activity activity;
    FilterCallback callback;
    /**
     * Last bitmap delivered by the child through ImageCallback. It stays null until a result
     * arrives, and while null the apply button behaves like cancel.
     */
    Bitmap appliedBitmap;
    ImageView imageView;

    FrameFragment filterFragment;
      View header;
    /**
     * Set when the child reports an item selection. While true, apply and cancel end the edit
     * inside the child instead of leaving through the callback.
     */
    private boolean filterSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_filter, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView1);
        header = view.findViewById(R.id.full_fragment_apply_filter_header);
        titleText = (TextView) view.findViewById(R.id.txt_fragment_effect_title);
        // The child is set up during view creation, so it already exists when showBitmap is called
        // after this point.
        initFilterFragment(true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Nothing is written into the bundle and super is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows whatever showBitmap stored earlier, which is still null if showBitmap has not been
        // called.
        imageView.setImageBitmap(bitmap);
    }

     Bitmap bitmap;

    /**
     * Safe to call before the view is created: the bitmap is kept and shown later in onActivityCreated().
     */
    public void showBitmap(Bitmap bitmap, FrameSettings frameSettings) {
        this.bitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }


        if (filterFragment != null) {
            // When the incoming settings carry the same id as the child's current settings, the
            // child gets setSourceAndRecycle. Any other case, including null settings on either
            // side, uses setSourceBitmap.
            if (frameSettings != null && filterFragment.settings != null && frameSettings.getId() == filterFragment.settings.id) {
                filterFragment.setSourceAndRecycle(this.bitmap);

            } else {
                filterFragment.setSourceBitmap(this.bitmap);
            }

            // Settings are applied after the source is set, so they act on the new bitmap.
            if (frameSettings != null) {
                filterFragment.applySettings(frameSettings);
            }
        }
    }

    void initFilterFragment(boolean compactMode) {
        if (filterFragment == null) {
            // A child already registered under the tag is reused rather than adding a second one,
            // and only its render flag is updated.
            filterFragment = (FrameFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (filterFragment == null) {
                filterFragment = new FrameFragment();
                filterFragment.setNavigationVisible(false); // don't show
                filterFragment.setRenderEnabled(compactMode);
                filterFragment.setArguments(getArguments());
                getChildFragmentManager().beginTransaction().add(R.id.fragment_container, filterFragment, "MY_FRAGMENT").commit();
            }
            else{
                filterFragment.setRenderEnabled(compactMode);
            }
            // The show transaction is committed on both paths, so a reused child that was hidden
            // becomes visible.
            getChildFragmentManager().beginTransaction().show(filterFragment).commit();

            // Listeners are attached whether the child was found or created. A reused child
            // therefore also reports to this instance.
            filterFragment.setItemSelectListener(new ItemSelectListener() {
                @Override
                public void onItemSelected(int item) {
                    filterSelected = true;
                    titleText.setText(filterFragment.getLabel(item));
                }
            });
            filterFragment.setResultListener(new ImageCallback());
           filterFragment.setFilterListener(new EmptyListener());
        }
    }

     class EmptyListener implements FilterListener {
    }

    public void setCallback(FilterCallback cb) {
        this.callback = cb;
    }

    public void myClickHandler(View view) {
        // Apply with an item selected only resets the title, calls cancelEdit and clears the flag,
        // so the fragment stays open. Apply without a selection and without a result calls
        // resetAndRefresh and then onCancel.
        if(view.getId() == R.id.button_apply_filter){ // done
            if (filterSelected) {
                //apply
                titleText.setText(getString(R.string.fragment_effect_filter_title));
                filterFragment.cancelEdit();
                filterSelected = false;
            }
            else {
                if (appliedBitmap == null) {
                    filterFragment.resetAndRefresh();

                    callback.onCancel();
                    return;
                }

                // The settings are copied before resetAndRefresh, so the host receives the
                // settings that produced appliedBitmap.
                FrameSettings result = new FrameSettings(filterFragment.settings);
                filterFragment.resetAndRefresh();
                callback.onApply(appliedBitmap, result);
            }
        }
        else if(view.getId() == R.id.button_lib_cancel){
            // Cancel with an item selected ends the edit with finishEdit. Otherwise the child is
            // reset and the host is told to cancel.
            if(filterSelected){//cancel
                titleText.setText(getString(R.string.fragment_effect_filter_title));
                filterFragment.finishEdit();
                filterSelected = false;
            }
            else {
                filterFragment.resetAndRefresh();
                callback.onCancel();
            }

        }
        else{
              // Falls back to getView() when header is still null.
              if(header == null){
                  header = getView().findViewById(R.id.full_fragment_apply_filter_header);
              }
            // Every other button id is forwarded to the child. The reset button also makes the
            // header visible first.
            int id = view.getId();
            if(id == R.id.button_filter_reset)
                header.setVisibility(View.VISIBLE);
            filterFragment.myClickHandler(id);
        }
    }

    /**
     * Returns the child's handleBack result, but only when the child exists and is visible, and
     * false otherwise. A true result also shows the header again.
     */
    public boolean applyPendingFilter() {

        boolean applied = false;
        if (filterFragment != null && filterFragment.isVisible()) {
            applied = filterFragment.handleBack();
        }

        if(applied)
            header.setVisibility(View.VISIBLE);

        return applied;
    }

    /**
     * Receives each result bitmap from the child. It displays the bitmap and keeps it for the next
     * apply.
     */
    class ImageCallback implements FrameFragment.ResultListener {
        @Override
        public void onResult(Bitmap b) {

            imageView.setImageBitmap(b);
            appliedBitmap = b;
        }
    }

    public interface FilterListener {


    }

    /**
     * Implemented by the host. onApply gets the result bitmap with a copy of the child's settings,
     * and onCancel is called when nothing is applied.
     */
    public interface FilterCallback {

        void onApply(Bitmap bitmap, FrameSettings filterSettings);

        void onCancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // clear the child fragment manager after detaching
        try {
            // The field name "mChildFragmentManager" is looked up by reflection. If it is missing,
            // the failure is rethrown unchecked and this callback crashes.
            Field childFragmentManager = Fragment.class.
                    getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // The child manager field of this fragment is set to null through reflection after
            // detaching.
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public interface ItemSelectListener{
        void onItemSelected(int id);

    }
}
