/*
 * Feeds ScannedLotEntity rows into the scanned_mark_item layout. getView reuses row views through
 * a ViewHolder and fills in the lot code, an accepted-versus-capacity count and the capacity. It
 * shows barcode, serial and type only when present, colors a status stripe, and attaches a per-row
 * popup menu. Menu selections go, with the lot id and position, to the OnDotsMenuClickListener
 * from the constructor. Row ids are entity ids, which getItemPosition scans to turn an id back
 * into a position.
 */
package by.evmetia.tsd.ui.marking.gestori;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import by.brivenor.extentions.NumberExtention;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.global.Const;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.interfaces.OnDotsMenuClickListener;
import by.evmetia.tsd.ui.global.adapters.ArrayAdapter;

import java.util.List;

public class LotAdapter extends ArrayAdapter<ScannedLotEntity> {

    public LotAdapter(Context context, List<ScannedLotEntity> list, OnDotsMenuClickListener dotsMenuClickListener) {
        super(context, R.layout.scanned_mark_item, list);
        this.dotsMenuClickListener = dotsMenuClickListener;
    }

    @Override
    public long getItemId(int position) {
        ScannedLotEntity scannedLotEntity = getItem(position);
        // Returns the entity's id rather than the position.
        return scannedLotEntity.id;
    }

    /**
     * Walks rows in order and returns the first whose id matches; -1 means not found, and the scan
     * costs one getItem per row.
     */
    public int getItemPosition(long id) {
        for (int pos = 0; pos < getCount(); pos ++)
            if (getItemId(pos) == id)
                return pos;
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Only a null convertView inflates a new row and stores its ViewHolder in the tag;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(mResource, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ScannedLotEntity item = getItem(position);

        // The menu is rebuilt on each bind: reset_mark is always there, and delete is added only
        // if Prefs holds a document whose vop.options.allowDeleteLot is set.
        PopupMenu popup = new PopupMenu(getContext(), holder.dotsMenu);
        popup.getMenuInflater().inflate(R.menu.reset_mark, popup.getMenu());
        if (Prefs.getInstance().document != null && Prefs.getInstance().document.vop.options.allowDeleteLot)
            popup.getMenuInflater().inflate(R.menu.delete, popup.getMenu());
        holder.dotsMenu.setOnClickListener(v -> popup.show());
        // The listener receives the chosen menu item id, the lot id and this row's position;
        // returning false does not consume the click.
        popup.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            if (dotsMenuClickListener != null)
                dotsMenuClickListener.OnDotsMenuClick(id, item.id, position);
            return false;
        });

        holder.indicator.setBackgroundColor(Color.TRANSPARENT);

        // Accepted count and box capacity each pass through formatTrimmed with 3 and are joined as
        // "accepted из capacity".
        holder.textAcceptedCount.setText(String.format("%s из %s", NumberExtention.formatTrimmed(item.getAcceptedCount(), 3), NumberExtention.formatTrimmed(item.getBoxCapacity(), 3)));

        // Each optional field is hidden or shown explicitly, since a recycled row keeps the
        // previous lot's visibility.
        holder.textBarcode.setVisibility(TextUtils.isEmpty(item.barcode) ? View.GONE : View.VISIBLE);
        holder.textBarcode.setText(item.barcode);

        holder.layoutSerialNo.setVisibility(TextUtils.isEmpty(item.serial) ? View.GONE : View.VISIBLE);
        holder.textSerialNo.setText(item.serial);

        holder.layoutType.setVisibility(TextUtils.isEmpty(item.type) ? View.GONE : View.VISIBLE);
        holder.textType.setText(item.type);

        holder.textCapacity.setText(NumberExtention.formatTrimmed(item.getBoxCapacity(), 3));

        holder.textCode.setText(item.idLot);

        // ACCEPTED is green and PARTIALLY_ACCEPTED is orange; any other status is transparent.
        switch (item.getStatus()){
            case ACCEPTED:
                holder.indicator.setBackgroundColor(Const.Color.intGREEN);
                break;
            case PARTIALLY_ACCEPTED:
                holder.indicator.setBackgroundColor(Const.Color.intORANGE);
                break;
            default:
                holder.indicator.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        // Returns what the base adapter's getView makes of the filled row.
        return super.getView(position, convertView, parent);
    }

    private class ViewHolder {
        TextView textBarcode;
        TextView textCode;
        TextView textSerialNo;
        TextView textType;
        View layoutType;
        View layoutSerialNo;
        View layoutCapacity;
        TextView textCapacity;
        TextView textAcceptedCount;
        View indicator;
        ImageView dotsMenu;

        ViewHolder(View convertView){
            dotsMenu = convertView.findViewById(R.id.dotsMenu);
            indicator = convertView.findViewById(R.id.indicator);
            layoutSerialNo = convertView.findViewById(R.id.layoutSerial);
            layoutCapacity = convertView.findViewById(R.id.layoutCapacity);
            layoutType = convertView.findViewById(R.id.layoutType);
            textBarcode = convertView.findViewById(R.id.barcode);
            textCode = convertView.findViewById(R.id.code);
            textSerialNo = convertView.findViewById(R.id.serial);
            textCapacity = convertView.findViewById(R.id.capacity);
            textType = convertView.findViewById(R.id.type);
            textAcceptedCount = convertView.findViewById(R.id.acceptedCount);
        }
    }

    /**
     * May be null, in which case menu clicks are ignored.
     */
    private OnDotsMenuClickListener dotsMenuClickListener;
    /**
     * Layout for new rows, matching the one given to the base constructor.
     */
    private int mResource = R.layout.scanned_mark_item;
}
