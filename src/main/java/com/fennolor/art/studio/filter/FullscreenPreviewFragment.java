/*
 * Shows the ImageItem list passed under "data" as a full-screen pager, opening at the "position"
 * argument. A long press on a page asks for confirmation before deleting that image's MediaStore
 * entry and removing the item from the list. A tap shares the image with an ACTION_SEND intent.
 * The back button removes the fragment and notifies an optional CloseListener.
 */
package com.fennolor.art.studio.filter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cas.snappy.photo.crown.editor.R;
import com.fennolor.art.studio.adapter.ImagePagerAdapter;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullscreenPreviewFragment extends Fragment {

    private ImagePagerAdapter adapter;
   private ArrayList<ImageItem> items;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog deleteDialog;
    private CloseListener closeListener;

    /**
     * Packs the list and start index into the arguments bundle, which onCreateView reads back.
     */
    public static FullscreenPreviewFragment newInstance(ArrayList<ImageItem> items,
                                                        int position) {
        Bundle arg = new Bundle();
        arg.putParcelableArrayList("data", items);
        arg.putInt("position", position);
        FullscreenPreviewFragment fragment = new FullscreenPreviewFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_preview, container, false);

        // One dialog builder is made per view. The negative button only dismisses, and the
        // positive button is set again on each long press.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.delete_image_message);

        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        ViewPager pager = (ViewPager) view.findViewById(
                R.id.vpg_fullscreen_img);

        ImageButton b = (ImageButton) view.findViewById(R.id.imb_fullscreen_back);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });


        Bundle arg = getArguments();
        // Without arguments no adapter is set and items stays null.
        if (arg != null) {

            int position = arg.getInt("position");
            items = arg.getParcelableArrayList("data");
            adapter = new ImagePagerAdapter(getActivity(), items);
            adapter.setItemListener(new ThumbnailActionListener());
            pager.setAdapter(adapter);

            pager.setCurrentItem(position);
        }


        return view;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void close() {
        // commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
        // state. The listener is called right after the commit is scheduled.
        getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (closeListener != null)
            closeListener.onClose();
    }

    public interface CloseListener{
        void onClose();

    }

    class ThumbnailActionListener implements ImagePagerAdapter.ItemListener {


        @Override
        public void onItemLongClick(View view, final int position) {
            // Each long press replaces the positive button on the shared builder, so the dialog
            // acts on the position that was pressed last.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // The position is checked again when the user confirms, because the list may
                    // have shrunk since the dialog opened.
                    if (position < 0 || position >= items.size())
                        return;

                    ImageItem item = items.get(position);
                    File f = new File(item.getPath());
                    // If the file no longer exists, the item is left in the list and no MediaStore
                    // row is touched.
                    if (f.exists()) {
                        deleteMediaFile(getActivity().getContentResolver(), f);


                        items.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

            deleteDialog = dialogBuilder.create();
            deleteDialog.show();
        }

        @Override
        public void onItemClick(View view, int position) {

            if (position < 0 || position >= items.size())
                return;

            ImageItem item = items.get(position);


            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                // setFlags replaces all flags, so from N onward the intent carries only
                // FLAG_GRANT_READ_URI_PERMISSION.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/jpeg");

                // An item without a path starts nothing and shows no toast.
                if (item.getPath() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(getActivity(), new File(item.getPath()), false));
                    startActivity(share);
                }
            } catch (Exception e) {
                // Any exception lands here, including the case where no activity accepts the
                // share, and the user sees a toast.
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes the MediaStore row whose DATA column equals the file's canonical path, or its
     * absolute path if canonicalizing fails. If no row matched and the absolute path differs from
     * the canonical one, a second delete tries the absolute path. For example, this covers a path
     * that goes through a symbolic link.
     */
    private void deleteMediaFile(ContentResolver resolver, File file) {
        String canonicalPath;
     try {
         canonicalPath = file.getCanonicalPath();
     } catch (IOException e) {
         canonicalPath = file.getAbsolutePath();
     }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
}
