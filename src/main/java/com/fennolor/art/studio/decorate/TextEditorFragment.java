/*
 * Inflates the editor layout and wires its two buttons. Both buttons end in close, which removes
 * the fragment, and only done with non-blank text reaches the listener.
 */
package com.fennolor.art.studio.decorate;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cas.snappy.photo.crown.editor.R;

/** Where the user types a text for the photo; done hands it to the listener and closes. */
public class TextEditorFragment extends Fragment {
    public interface TextListener {
        void onText(String text);
    }

    /**
     * Set by StickerRenderer after creation; it is not kept when the framework recreates the
     * fragment.
     */
    TextListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_editor, container, false);
        final EditText input = (EditText) view.findViewById(R.id.edt_text_editor);
        view.findViewById(R.id.btn_text_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a text of only spaces counts as empty and adds nothing.
                String text = input.getText().toString().trim();
                if (!text.isEmpty() && listener != null) {
                    listener.onText(text);
                }
                close();
            }
        });
        view.findViewById(R.id.btn_text_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    void close() {
        // Removes itself through the activity's fragment manager; allowing state loss lets it
        // close even after the state was saved.
        getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
