/*
 * Inflates layout activity_marking without a parent and resolves each view by id once in the
 * constructor, exposing them as final fields; getRoot() returns the inflated view for the activity
 * to show.
 */
package by.evmetia.tsd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.evmetia.tsd.R;

/**
 * Views of layout activity_marking, as view binding gives them
 */
public final class ActivityMarkingBinding {

    private final View rootView;
    public final ImageView icon;
    public final TextView idLot;
    public final TextView barcodeName;
    public final TextView barcode;
    public final TextView acceptedCount;
    public final TextView trustAcceptCountText;
    public final TextView trustAcceptCount;
    public final ListView listView;
    public final Button buttonCreateBox;
    public final Button buttonTrustAccept;
    public final ImageButton fabMenuBox;

    private ActivityMarkingBinding(View rootView) {
        this.rootView = rootView;
        // An id absent from the layout leaves its field null instead of failing here.
        icon = rootView.findViewById(R.id.icon);
        idLot = rootView.findViewById(R.id.idLot);
        barcodeName = rootView.findViewById(R.id.barcodeName);
        barcode = rootView.findViewById(R.id.barcode);
        acceptedCount = rootView.findViewById(R.id.acceptedCount);
        trustAcceptCountText = rootView.findViewById(R.id.trustAcceptCountText);
        trustAcceptCount = rootView.findViewById(R.id.trustAcceptCount);
        listView = rootView.findViewById(R.id.listView);
        buttonCreateBox = rootView.findViewById(R.id.buttonCreateBox);
        // The layout id uses an underscore, unlike the field name.
        buttonTrustAccept = rootView.findViewById(R.id.button_trustAccept);
        fabMenuBox = rootView.findViewById(R.id.fabMenuBox);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMarkingBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout_ attributes from XML are
        // not applied until the caller attaches the view.
        return new ActivityMarkingBinding(inflater.inflate(R.layout.activity_marking, null, false));
    }
}
