/*
 * Shows one address row, filled by bind from either a Booking or an Address record. The
 * constructor inflates the row layout and looks up its labels and buttons. bind then writes the
 * type text, the formatted address and any coordinates into them. The listener given to
 * setOnClickListener is not attached to the row but to its map, edit and delete buttons, so it
 * must be set before bind.
 */
package sk.alsato.tanzanit.controller.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import d.a.a.location.LocationFilter;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.Document;

public class AddressCell extends LinearLayout {
    private TextView typeLabel;
    private TextView addressLabel;
    private TextView coordinateLabel;
    private ImageButton mapButton;
    private ImageButton editButton;
    private ImageButton deleteButton;
    private View.OnClickListener clickListener;
    /**
     * Set by bind from the record's active or primary flag; it decides which buttons stay visible.
     */
    private boolean editable;

    public AddressCell(Context context) {
        super(context);

        inflateLayout(context);
    }

    /**
     * The cell is built in code, so the framework does not call onFinishInflate on it; the call
     * here fills the view fields that bind relies on.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_reg_address_cell, this);

        onFinishInflate();
    }

    public void bind(BaseRecord seed, Fragment controller) {
        Document document = null;
        String itemTypeText = null;

        if (seed instanceof Booking) {
            Booking booking = (Booking) seed;
            itemTypeText = booking.note;
            document = booking.contract;
            editable = booking.active;
        } else if (seed instanceof Address) {
            Address address = (Address) seed;
            itemTypeText = address.zip;
            document = address.document;
            editable = address.primary;
        }

        typeLabel.setText(itemTypeText);

        if (document != null) {
            // The address editor stores the street in number and the house number in issuer, so
            // street Main with number 12 yields Main 12 before the city parts are added.
            String addressText = String.format("%s %s", document.number, document.issuer);
            addressText = TextUtil.formatAddress(addressText, document.street, document.city, null);
            addressLabel.setText(addressText);

            // Coordinates are shown only when LocationFilter accepts them; %f prints six decimals,
            // so 48.1486 and 17.1077 read 48.148600, 17.107700.
            boolean hasCoordinates = LocationFilter.isValidCoordinate(document.amount, (document.tax));

            String coordinateText = "";
            if (hasCoordinates)
                coordinateText = String.format("%f, %f", (Double) document.amount, (Double) document.tax);

            coordinateLabel.setText(coordinateText);

            // The map button is tagged with the document kind, while edit and delete are tagged
            // with the bound record, for the one shared listener.
            mapButton.setTag(document.kind);
            mapButton.setEnabled(hasCoordinates);
            mapButton.setOnClickListener(clickListener);
        } else {
            // Without a document the map button is disabled and both address labels are emptied,
            // so no earlier text stays.
            mapButton.setEnabled(false);
            addressLabel.setText(null);
            coordinateLabel.setText(null);
        }

        // Read-only rows hide the edit and delete buttons, the others hide the map button
        if (!editable && editButton.getVisibility() == VISIBLE) {
            editButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
        } else {
            mapButton.setVisibility(GONE);

            editButton.setTag(seed);
            deleteButton.setTag(seed);

            editButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        typeLabel = findViewById(R.id.reg_address_cell_lbType);
        addressLabel = findViewById(R.id.reg_address_cell_lbAddress);
        coordinateLabel = findViewById(R.id.reg_address_cell_lbCoordinate);
        mapButton = findViewById(R.id.reg_address_cell_btnMap);
        editButton = findViewById(R.id.reg_address_cell_btnEdit);
        deleteButton = findViewById(R.id.reg_address_cell_btnDelete);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }
}
