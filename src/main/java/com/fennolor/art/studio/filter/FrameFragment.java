/*
 * Composites a photo with a selected light overlay or a fixed frame resource and a texture layer,
 * and hosts the controls for choosing them. A pick in one of two horizontal EffectAdapter lists is
 * written into settings, and startRender then runs a FilterTask. The task copies originalBitmap
 * into previewBitmap, blends the overlay or frame onto it with blendInto, draws the texture with
 * applyOverlay and hands previewBitmap to resultListener. settings, the savedSettings snapshot
 * used for reverting, fitMode and the alpha of blendPaint are shared by the controls and the task.
 * setSourceBitmap must run before any render, and rendering happens only while the fragment is
 * added or canRender is true.
 */
package com.fennolor.art.studio.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.adapter.EffectAdapter;
import com.fennolor.art.studio.effect.EffectData;
import com.fennolor.art.studio.effect.FrameSettings;
import com.fennolor.art.studio.task.BackgroundTask;

public class FrameFragment extends Fragment {
    /**
     * Built by initPaints. They are static, so every instance shares them, and each initPaints
     * call replaces both.
     */
    public static Paint sepiaPaint;
    static boolean debugMode;
    public static Paint grayPaint;
    private ViewSwitcher viewSwitcher;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * Read only in onCreateView, so it must be set before the view is inflated to have any effect.
     */
    private boolean navVisible;
    Button[] tabButtons;
    /**
     * When true, renderOn loads frameResId through loadFrameBitmap instead of the overlay index
     * held in settings.
     */
    private boolean useFrameResource;
    private int frameResId;
    private RelativeLayout styleLayout;
    private Button styleButton;
    /**
     * True makes blendInto stretch the overlay to the photo's exact size; false scales it
     * uniformly until it covers the photo.
     */
    private boolean fitMode;
    /**
     * Stays true until onActivityCreated ends, so the first showPanel call does not report a panel
     * change to itemSelectListener.
     */
    private boolean initializing = true;
    private ViewFlipper controlFlipper;
    /**
     * Lets rendering and result delivery go ahead while the fragment is not added, for example
     * after setActivity.
     */
    private boolean canRender;
    private int itemLimit = 1000;
    /**
     * Used by blendInto. setOpacity sets its alpha, which controls how strongly the overlay is
     * drawn, and its xfermode is rewritten on every blend.
     */
    private Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cleared after the light panel is first opened, so the forced overlay selection happens only
     * once.
     */
    private boolean firstLight = true;
    /**
     * Created on demand in FilterTask.onPreExecute and then reused; onPause dismisses it, and the
     * next render shows it again.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setRenderEnabled(boolean enabled) {
        canRender = enabled;
    }

    /**
     * Lets the fragment work without being attached: context comes from the given activity, and
     * settings are replaced with fresh defaults.
     */
    public void setActivity(Activity act) {
        this.activity = act;
        context = act;

        settings = new FrameSettings();
    }


    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setFrameResource(boolean use, int id) {
        useFrameResource = use;
        frameResId = id;
    }

    public void setNavigationVisible(boolean visible) {
        navVisible = visible;
    }

    /**
     * The source photo. It is never drawn on; each render first copies it into previewBitmap.
     */
    private Bitmap originalBitmap;

    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }

    boolean rendering = false;

    Context context;
    ResultListener resultListener;

    public void setFilterListener(FullFilterFragment.FilterListener listener) {
        filterListener = listener;
    }

    FullFilterFragment.FilterListener filterListener;

    public void setItemSelectListener(FullFilterFragment.ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    FullFilterFragment.ItemSelectListener itemSelectListener;
    FilterTask renderTask;

    public FrameSettings settings;
    /**
     * Snapshot that commitSettings copies back. myClickHandler and cancelEdit overwrite it with
     * the current settings.
     */
    FrameSettings savedSettings = new FrameSettings();
    TextView currentLabel;
    int currentTab = 0;

    EffectData.InitListener initListener;
    EffectData.ReadyListener readyListener;

    void resetSettings() {
        settings.reset();
        refreshAll();
    }

    /**
     * Copies values into the existing settings object, so the adapters and the render task keep
     * reading the same instance.
     */
    public void applySettings(FrameSettings newSettings) {
        settings.copyFrom(newSettings);
        refreshAll();
    }

    EffectAdapter overlayAdapter;
    EffectAdapter textureAdapter;

    void refreshViews() {
    }

    /**
     * Every button except cancel first snapshots settings into savedSettings, so cancel reverts to
     * the state from before that action. Cancel goes through commitSettings, which restores the
     * snapshot and re-renders only when something changed. OK just hides the controls and keeps
     * the current values.
     */
    public void myClickHandler(int id) {
        if (id != R.id.button_lib_cancel)
            savedSettings.copyFrom(settings);
        if (id == R.id.button_light) {
            styleLayout.setVisibility(View.VISIBLE);
            showPanel(2);
            // The first visit to the light panel selects overlay 1 and renders it, so an overlay
            // is applied at once. Later visits keep whatever was chosen.
            if (firstLight) {
                settings.overlayIndex = 1;
                refreshAll();
            }
            firstLight = false;
        } else if (id == R.id.button_texture) {
            styleLayout.setVisibility(View.GONE);

            showPanel(3);
        } else if (id == R.id.button_filter_reset) {
            resetSettings();
        } else if (id == R.id.button_lib_cancel) {
            commitSettings();


            viewSwitcher.setDisplayedChild(1);

        } else if (id == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            // The button text names the mode now in effect, and refreshAll re-renders with it.
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshAll();
        }

    }

    /**
     * Restores savedSettings, re-rendering only if they differ, and then collapses the controls.
     */
    public void finishEdit() {
        commitSettings();
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Makes the current settings the new snapshot, so a later commitSettings finds no difference
     * and keeps them.
     */
    public void cancelEdit() {
        savedSettings.copyFrom(settings);

        viewSwitcher.setDisplayedChild(1);
    }

    // Restores the saved settings if the current ones were changed
    private void commitSettings() {

        // The difference check avoids a needless render. The adapters are resynced before
        // rendering so the highlighted items match the restored indices.
        if (settings.differsFrom(savedSettings)) {
            settings.copyFrom(savedSettings);
            textureAdapter.setSelection(settings.textureIndex);
            overlayAdapter.setSelection(settings.overlayIndex);
            startRender();
        }
    }


    public boolean handleBack() {
        return hideControls();
    }

    /**
     * Child 0 of viewSwitcher holds the controls. Returns true after closing open controls, which
     * also reverts unsaved changes, so a back press is consumed; returns false to let the caller
     * handle it.
     */
    public boolean hideControls() {
        if (viewSwitcher.getDisplayedChild() == 0) {
            commitSettings();
            viewSwitcher.setDisplayedChild(1);
            return true;
        }

        return false;
    }

    /**
     * Panels 0 to 3 map to the flipper child of the same number, and panels 4 to 12 all share
     * child 4. The slide direction comes from comparing with the child now shown: moving to a
     * higher child slides in from the right, and moving to a lower one slides in from the left.
     * For example, going from child 3 to panel 2 uses slideInLeft. The label is updated even when
     * the target is already shown.
     */
    void showPanel(int panel) {
        if (!initializing) {
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected(panel);
            }
        }

        viewSwitcher.setDisplayedChild(0);
        int displayedIndex = controlFlipper.getDisplayedChild();
        if (panel == 0) {

            updateLabel(0);

            if (displayedIndex == 0) return;

            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);

            controlFlipper.setDisplayedChild(0);


        }
        if (panel == 1) {
            updateLabel(1);

            if (displayedIndex == 1) return;

            if (displayedIndex == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }

            controlFlipper.setDisplayedChild(1);
        }
        if (panel == 2) {
            // Panels 2 and 3 take the labels of the two tab buttons, 0 for light and 1 for
            // texture.
            updateLabel(0);

            if (displayedIndex == 2) return;

            if (displayedIndex == 3 || displayedIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }

            controlFlipper.setDisplayedChild(2);
        }
        if (panel == 3) {
            updateLabel(1);

            if (displayedIndex == 3) return;

            if (displayedIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }

            controlFlipper.setDisplayedChild(3);
        }
        if (panel == 4 || panel == 6 || panel == 7 || panel == 5 || panel == 8 || panel == 9 || panel == 10 || panel == 11 || panel == 12) {
            updateLabel(panel);
            if (displayedIndex == 4) return;

            controlFlipper.setInAnimation(slideInRight);
            controlFlipper.setOutAnimation(slideOutLeft);

            controlFlipper.setDisplayedChild(4);
        }

    }

    void notifyEffectListener() {
        if (effectListener != null) {
            effectListener.onLocked();
        }
    }

    EffectData.EffectListener effectListener;

    /**
     * refreshViews has an empty body, so this amounts to syncing the adapters and then starting a
     * render.
     */
    void refreshAll() {
        refreshViews();
        syncAdapters();
        startRender();
    }

    void syncAdapters() {
        if (textureAdapter != null) {
            textureAdapter.setSelection(settings.textureIndex);
        }
        if (overlayAdapter != null) {
            overlayAdapter.setSelection(settings.overlayIndex);
        }
    }

    /**
     * Here the adapter selections become the source of truth, the opposite direction to
     * syncAdapters, and the result is rendered at once.
     */
    void readAdapters() {
        settings.textureIndex = textureAdapter.getSelection();
        settings.overlayIndex = overlayAdapter.getSelection();
        startRender();
    }

    public void startRender() {
        // Only one render runs at a time
        if (renderTask == null || renderTask.getStatus() != BackgroundTask.Status.RUNNING) {
            renderTask = new FilterTask();
            try {
                renderTask.execute(new Void[0]);
            } catch (Exception ignored) {
            }
        }
    }

    class OverlayUseListener implements EffectAdapter.UseListener {

        @Override
        public void onUse(int selection) {
            // Items past lastFreeIndex are locked unless EffectData.fullAccess is set. Using a
            // locked item calls effectListener.onLocked and leaves settings unchanged. For
            // example, with lastFreeIndex 5 and no full access, selection 6 is refused.
            if (!EffectData.fullAccess && selection > overlayAdapter.lastFreeIndex) {
                notifyEffectListener();
            } else {
                readAdapters();
            }

        }

    }

    class TextureUseListener implements EffectAdapter.UseListener {

        @Override
        public void onUse(int selection) {
            if (!EffectData.fullAccess && selection > textureAdapter.lastFreeIndex) {
                notifyEffectListener();
            } else {
                readAdapters();
            }

        }

    }

    /**
     * Select events only record the index; no render starts until a use event passes through
     * readAdapters.
     */
    class TextureSelectListener implements EffectAdapter.SelectListener {


        @Override
        public void onSelect(int selection) {
            settings.textureIndex = selection;
        }
    }

    class OverlaySelectListener implements EffectAdapter.SelectListener {
        @Override
        public void onSelect(int selection) {
            settings.overlayIndex = selection;
        }
    }

    int thumbSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        thumbSize = (int) getResources().getDimension(R.dimen.thumb_save_size);
        View base = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);

        LinearLayout footer = (LinearLayout) base.findViewById(R.id.ll_fragment_effect_navigation);
        if (navVisible) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
        styleButton = (Button) base.findViewById(R.id.btn_filter_change_style);
        styleLayout = (RelativeLayout) base.findViewById(R.id.rlt_filter_change_style);
        ((SeekBar) base.findViewById(R.id.skb_filter_transparent))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Opacity is applied only when the thumb is released, so a drag causes one render
            // rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int opacity = seekBar.getProgress();
                setOpacity(opacity);
            }
        });

        if (fitMode) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");

        }
        return base;
    }

    /**
     * The alpha on blendPaint scales the overlay drawn by blendInto; refreshAll then re-renders
     * with it.
     */
    public void setOpacity(int opacity) {
        blendPaint.setAlpha(opacity);
        refreshAll();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (debugMode) {
            EffectData.showDebugInfo(getActivity());
        }
        progressDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under a key taken from a string resource; onActivityCreated reads it back with
        // the same key.
        bundle.putParcelable(getString(R.string.effect_parameter_bundle_name), settings);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Order of sources: saved state first, then getArguments(), then fresh defaults.
        if (bundle != null) {
            settings = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else if (getArguments() != null) {
            settings = getArguments().getParcelable(getString(
                    R.string.effect_parameter_bundle_name));
        }
        // Covers a missing key in either bundle as well as having neither bundle.
        if (settings == null)
            settings = new FrameSettings();

        context = getActivity();
        activity = getActivity();

        initPaints();

        // setupAdapters looks up its RecyclerViews through getView(), so it can run only after
        // onCreateView has returned a view.
        setupAdapters();


        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);

        slideInLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_right);

        currentLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        // initializing is still true here, so showPanel does not notify the listener. The switcher
        // is then set to child 1 so the screen starts with the controls hidden.
        showPanel(currentTab);
        viewSwitcher.setDisplayedChild(1);
        updateLabel(currentTab);

        if (initListener != null) {
            initListener.onInit();
        }
        if (readyListener != null) {
            readyListener.onReady();
        }
        // From here on, showPanel reports panel changes to itemSelectListener.
        initializing = false;

    }

    /**
     * Builds two adapters, each with a use listener that applies or locks an item and a select
     * listener that only records the index, and shows them in horizontal lists. Selections are
     * seeded from settings so a restored state is highlighted.
     */
    private void setupAdapters() {
        textureAdapter = new EffectAdapter(
                EffectData.textureThumbs, new TextureUseListener(),
                R.color.white_fa, R.color.red_main, itemLimit, EffectData.getItemSize(activity));
        textureAdapter.setSelectListener(new TextureSelectListener());

        overlayAdapter = new EffectAdapter(
                EffectData.overlayThumbs, new OverlayUseListener(),
                R.color.white_fa, R.color.red_main, itemLimit, EffectData.getItemSize(activity));
        overlayAdapter.setSelectListener(new OverlaySelectListener());

        RecyclerView textureRecycler = (RecyclerView) getView().findViewById(
                R.id.texture_RecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecycler.setLayoutManager(llm);
        textureRecycler.setAdapter(textureAdapter);
        textureRecycler.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecycler = (RecyclerView) getView().findViewById(
                R.id.overlay_RecyclerView);
        llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecycler.setLayoutManager(llm);
        overlayRecycler.setAdapter(overlayAdapter);
        overlayRecycler.setItemAnimator(new DefaultItemAnimator());

        textureAdapter.setSelection(settings.textureIndex);
        overlayAdapter.setSelection(settings.overlayIndex);
    }


    /**
     * Clearing previewBitmap makes the next render allocate a fresh mutable copy at the new size
     * instead of drawing onto one sized for the old source. The cached size drives the orientation
     * check in both loaders.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        bitmapWidth = originalBitmap.getWidth();
        bitmapHeight = originalBitmap.getHeight();
        previewBitmap = null;
    }

    Bitmap cachedBitmap;

    public void setSourceAndRecycle(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    Bitmap previewBitmap;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    public void blendInto(Bitmap light, Bitmap floor, int mode, boolean fit) {
        blendPaint.setFilterBitmap(true);

        PorterDuffXfermode xfermode = null;

        PorterDuff.Mode pMode = PorterDuff.Mode.OVERLAY;
        switch (mode) {
            case 0:
                pMode = PorterDuff.Mode.OVERLAY;
                break;
            case 1:
                pMode = PorterDuff.Mode.SCREEN;
                break;
            case 2:
                xfermode = null;
                break;
            default:
                pMode = PorterDuff.Mode.SCREEN;
                break;
        }
        if (xfermode == null) {
            xfermode = new PorterDuffXfermode(pMode);
        }
        if (mode != 2) {
            blendPaint.setXfermode(xfermode);
        } else {
            blendPaint.setXfermode(null);
        }

        final Matrix m = new Matrix();
        // Example: floor 1000x800 and light 500x500 give sx 2.0 and sy 1.6. Fit draws it at
        // 1000x800, distorted. Cover uses 2.0 for both axes, giving 1000x1000, so the bottom 200
        // pixels fall outside floor.
        float sx = (float) floor.getWidth() / light.getWidth();
        float sy = (float) floor.getHeight() / light.getHeight();
        m.reset();
        final Canvas canvas = new Canvas(floor);

        // Fit stretches to the target; otherwise scale uniformly to cover it
        if (fit) {
            m.postScale(sx, sy);
        } else {
            sx = Math.max(sx, sy);
            m.postScale(sx, sx);
        }

        canvas.drawBitmap(light, m, blendPaint);
    }

    int bitmapWidth;
    int bitmapHeight;

    @SuppressLint("NewApi")
    public void applyOverlay(Bitmap bitmap, int overlayId, boolean thumbnail) {
        Bitmap texture = null;
        if (overlayId != 0 && (isAdded() || canRender)) {

            Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The texture's type decides the blend mode
            PorterDuff.Mode filterMode = PorterDuff.Mode.SCREEN;
            if (EffectData.textureTypes[overlayId] == EffectData.BLEND_MULTIPLY) {
                filterMode = PorterDuff.Mode.MULTIPLY;
            } else if (EffectData.textureTypes[overlayId] == EffectData.BLEND_OVERLAY
                    && Build.VERSION.SDK_INT > 10) {
                filterMode = PorterDuff.Mode.OVERLAY;
            } else if (EffectData.textureTypes[overlayId] == EffectData.BLEND_OVERLAY
                    && Build.VERSION.SDK_INT <= 10) {
                filterMode = PorterDuff.Mode.MULTIPLY;
            }

            texturePaint.setXfermode(new PorterDuffXfermode(filterMode));
            final Matrix m = new Matrix();

            if (thumbnail) {
                texture = BitmapFactory.decodeResource(activity.getResources(),
                        EffectData.textureThumbs[overlayId]);
            } else {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // Above this memory size the image is decoded at full resolution. Otherwise
                // inSampleSize 2 halves width and height, so a quarter of the pixels are loaded.
                // Both loaders below use the same rule.
                if (EffectData.getMemorySize() > 1.024E07) {
                    o.inSampleSize = 1;
                } else {
                    o.inSampleSize = 2;
                }
                texture = BitmapFactory.decodeResource(activity.getResources(),
                        EffectData.textureImages[overlayId], o);
            }
            float sx = (float) bitmap.getWidth() / texture.getWidth();
            float sy = (float) bitmap.getHeight() / texture.getHeight();
            m.reset();
            final Canvas canvas = new Canvas(bitmap);

            // sx and sy are applied independently so the texture exactly covers the bitmap. For
            // example, a 1200x900 bitmap and a 600x600 texture give 2.0 and 1.5.
            m.postScale(sx, sy);

            canvas.drawBitmap(texture, m, texturePaint);

            // Frees the texture's pixel memory right after drawing. The identity check keeps the
            // target alive if both are the same object.
            if (texture != null && bitmap != texture) {
                texture.recycle();
                texture = null;
            }

        }
    }


    /**
     * Returns null when the fragment is not added or when effectId is outside 1 to length-1, so
     * index 0 means no overlay. The decoded image is forced to ARGB_8888 and turned to match the
     * photo's orientation.
     */
    Bitmap loadEffectBitmap(int effectId) {
        if (!isAdded()) {
            return null;
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectData.getMemorySize() > 1.024E07) {
            o.inSampleSize = 1;
        } else {
            o.inSampleSize = 2;
        }
        if (effectId <= 0 || effectId >= EffectData.overlayImages.length) {
            return null;
        }

        Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
                EffectData.overlayImages[effectId], o);
        // The copy replaces b only when it is a new object, and the original is recycled at that
        // point.
        if (b.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, false);
            if (bitmap != b) {
                b.recycle();
                b = bitmap;
            }
        }

        int w = b.getWidth();
        int h = b.getHeight();

        // Rotate when the orientation differs from the source bitmap
        if ((bitmapHeight > bitmapWidth && h < w) || (bitmapHeight < bitmapWidth && h > w)) {
            Matrix m = new Matrix();
            m.postRotate(90);
            Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            if (bitmap != b) {
                b.recycle();
                b = bitmap;
            }
        }

        return b;
    }


    /**
     * Uses the same decode, ARGB_8888 conversion and rotation as loadEffectBitmap, but takes a
     * drawable id, returns null for no_pattern_frame and does not check isAdded.
     */
    Bitmap loadFrameBitmap(int frameResId) {

        if (frameResId == R.drawable.no_pattern_frame) return null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectData.getMemorySize() > 1.024E07) {
            o.inSampleSize = 1;
        } else {
            o.inSampleSize = 2;
        }
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
                frameResId, o);
        if (b.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, false);
            if (bitmap != b) {
                b.recycle();
                b = bitmap;
            }
        }

        int w = b.getWidth();
        int h = b.getHeight();

        if ((bitmapHeight > bitmapWidth && h < w) || (bitmapHeight < bitmapWidth && h > w)) {
            Matrix m = new Matrix();
            m.postRotate(90);
            Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            if (bitmap != b) {
                b.recycle();
                b = bitmap;
            }
        }

        return b;
    }

    public void setFullAccess(boolean fullAccess) {
        // A static field on EffectData, so the lock check in every adapter listener reading it
        // sees the change.
        EffectData.fullAccess = fullAccess;
    }

    /**
     * The two tab buttons are looked up on the first call and cached, so the view must exist by
     * then. A negative panel leaves the label unchanged.
     */
    private void updateLabel(int panel) {
        if (tabButtons == null) {
            tabButtons = new Button[2];
            tabButtons[0] = (Button) getView().findViewById(
                    R.id.button_light);

            tabButtons[1] = (Button) getView().findViewById(
                    R.id.button_texture);
        }
        if (panel >= 0) {
            currentLabel.setText(tabButtons[panel].getText());
        }
    }

    /**
     * Maps panel 2 to tab 0 and panel 3 to tab 1, and returns "Effect" for a negative panel. It
     * reads tabButtons, which only updateLabel fills in.
     */
    public String getLabel(int panel) {
        if (panel >= 0) {
            if (panel == 3) {
                panel = 1;
            } else if (panel == 2) {
                panel = 0;
            }
            return tabButtons[panel].getText().toString();
        }
        return "Effect";
    }


    /**
     * Unlike resetSettings, this resets and resyncs the adapters without starting a render.
     */
    void resetAndRefresh() {
        settings.reset();
        syncAdapters();
        refreshViews();
    }


    /**
     * Each of the first three rows of sepiaPaint's matrix mixes source R, G and B into one output
     * channel, and alpha passes through unchanged. grayPaint removes all color saturation.
     */
    public static void initPaints() {

        sepiaPaint = new Paint();
        ColorMatrix colorScale = new ColorMatrix();

        float[] matrix = new float[]{
                .393f, .769f, .189f, 0, 0,
                .349f, .686f, .168f, 0, 0,
                .272f, .534f, .131f, 0, 0,
                0, 0, 0, 1f, 0,
                0, 0, 0, 0, 1f};

        colorScale.set(matrix);
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorScale));

        grayPaint = new Paint();
        ColorMatrix grayScale = new ColorMatrix();
        grayScale.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayScale));

    }

    /**
     * Only index 2 gives mode 2, a plain draw; every other index gives 1, which is SCREEN in
     * blendInto. For example, index 5 gives 1.
     */
    static int blendMode(int index) {
        int mode = 1;
        if (index == 2) {
            mode = 2;
        }
        return mode;
    }

    /**
     * One render pass. onPreExecute shows the dialog, doInBackground composes onto previewBitmap,
     * and onPostExecute delivers the result. previewBitmap belongs to the fragment and is reused
     * across runs, so the listener receives the same object each time.
     */
    class FilterTask extends BackgroundTask<Void, Void, Void> {
        int index = -1;
        Matrix m = new Matrix();
        Paint blendPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        protected Void doInBackground(Void... params) {
            if (FrameFragment.this.isAdded() || canRender) {
                // The first run makes a mutable ARGB_8888 copy, which a Canvas needs. Later runs
                // redraw the original over the existing preview to reset it without a new
                // allocation.
                if (previewBitmap == null) {
                    previewBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    new Canvas(previewBitmap).drawBitmap(originalBitmap, 0, 0, new Paint());
                }
                new Canvas(previewBitmap).drawBitmap(originalBitmap, 0, 0, new Paint());

                // If the fragment was detached during the copy and canRender is false, the task
                // cancels itself and skips compositing.
                if (!FrameFragment.this.isAdded() && !canRender) {
                    cancel(true);
                    rendering = false;
                } else {
                    renderOn(previewBitmap);
                }
            } else {
                rendering = false;
            }
            return null;
        }

        /**
         * The overlay or frame is blended first, then the full-size texture is drawn on top with
         * applyOverlay, with thumbnail set to false.
         */
        void renderOn(Bitmap previewBitmap) {
            Bitmap texture;
            if (useFrameResource) {
                texture = loadFrameBitmap(frameResId);
            } else {
                texture = loadEffectBitmap(settings.overlayIndex);
            }
            if (texture != null && !texture.isRecycled()) {
                if (Build.VERSION.SDK_INT > 10) {

                    blendInto(texture, previewBitmap, blendMode(settings.overlayIndex), fitMode);

                } else if (blendMode(overlayAdapter.getSelection()) != 0) {
                    blendInto(texture, previewBitmap, blendMode(settings.overlayIndex), fitMode);
                }

            }
            applyOverlay(previewBitmap, settings.textureIndex, false);
            new Canvas(previewBitmap).drawBitmap(previewBitmap, 0, 0, new Paint());
        }

        @Override
        protected void onPreExecute() {
            rendering = true;
            try {
                // One dialog is made per fragment and reused. Failures while showing it are
                // ignored so the render still runs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.show();
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPostExecute(Void result) {
            rendering = false;
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {

            }
            // The result is delivered only while the fragment is still added or canRender is set.
            if (FrameFragment.this.isAdded() || canRender) {

                resultListener.onResult(previewBitmap);
            }
        }
    }

}
