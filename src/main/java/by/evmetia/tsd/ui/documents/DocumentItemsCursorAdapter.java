/*
 * Binds each line of the current document from a SQLite cursor into a list row, and adds the
 * related order, goods and lot data. The constructor takes the document from Prefs and loads its
 * order by the document's order numbers. Each call to bindView then reads one row entity, finds
 * the order line and goods record, builds the three-dots popup menu, and fills quantities, the
 * mismatch indicator, the name colour and an HTML block of extra fields. newView inflates the row
 * and attaches a ViewHolder that caches child views and their layout-default text colours, which
 * bindView restores on every recycled row.
 */
package by.evmetia.tsd.ui.documents;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.text.HtmlCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.brivenor.HtmlBuilder;
import by.brivenor.extentions.DateExtentions;
import by.brivenor.extentions.NumberExtention;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.AnaDao;
import by.evmetia.tsd.data.database.dao.DocumentDetailDao;
import by.evmetia.tsd.data.database.dao.OrderDao;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.entity.AnaEntity;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;
import by.evmetia.tsd.data.database.entity.DocumentEntity;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.data.database.entity.OrderDetailEntity;
import by.evmetia.tsd.data.database.entity.OrderEntity;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.data.database.entity.VanEntity;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.interfaces.OnDeleteImageCommentListener;
import by.evmetia.tsd.global.interfaces.OnDotsMenuClickListener;
import by.evmetia.tsd.global.interfaces.OnImageClickListener;
import by.evmetia.tsd.ui.global.Malevich;
import by.evmetia.tsd.ui.global.extentions.DialogExtentions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * CursorAdapter calls newView only when no recycled row is available, but it calls bindView for
 * every row shown, so bindView must reset each piece of per-row state it may have changed earlier.
 */
public class DocumentItemsCursorAdapter extends CursorAdapter {

    /**
     * Row layout id. It is fixed in the constructor and used by newView for every inflated row.
     */
    private int resource;
    private Context context;

    /**
     * Shared by bindView and getEntity, so both turn a cursor row into an entity the same way.
     */
    DocumentDetailDao documentDetailDao;
    /**
     * Captured once at construction. A later change to Prefs.document does not reach an existing
     * adapter, so document options are the same for every row it binds.
     */
    DocumentEntity documentEntity = null;
    /**
     * May stay null when the document has no matching order. bindView then treats all order
     * quantities as zero.
     */
    OrderEntity orderEntity = null;
    /**
     * When true, bindView leaves out the replace and delete-replace menu items.
     */
    private boolean deletedOnly;

    private OnImageClickListener imageClickListener;
    private OnDeleteImageCommentListener deleteImageCommentListener;
    private OnDotsMenuClickListener dotsMenuClickListener;

    /**
     * Precondition: Prefs.getInstance().document must already be set, because its numberOrders
     * field is read here without a null check.
     */
    public DocumentItemsCursorAdapter(Context context, Cursor c, int flags,
                                      OnImageClickListener imageClickListener,
                                      OnDeleteImageCommentListener deleteImageCommentListener,
                                      OnDotsMenuClickListener dotsMenuClickListener
    ) {
        // Registers the cursor with the base class, which moves it to each position before calling
        // bindView.
        super(context, c, flags);

        this.context = context;
        // Always the document-item row, so every view reaching bindView has the ViewHolder that
        // newView attached.
        this.resource = R.layout.row_document_item;

        this.imageClickListener = imageClickListener;
        this.deleteImageCommentListener = deleteImageCommentListener;
        this.dotsMenuClickListener = dotsMenuClickListener;

        // One DAO instance is kept for the adapter's lifetime instead of being created on each
        // bind.
        documentDetailDao = new DocumentDetailDao();

        documentEntity = Prefs.getInstance().document;
        OrderDao orderDao = new OrderDao();
        // The order is loaded once here, not per row, so bindView only searches the loaded order
        // by barcode.
        orderEntity = orderDao.getEntityByNumbers(documentEntity.numberOrders);
    }

    /**
     * Runs on every scroll onto a row. It makes DAO lookups for analytics and scanned lots, so the
     * row's cost grows with the options that are enabled.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The tag is set in newView, so this cast holds for every view the adapter inflated.
        ViewHolder holder = (ViewHolder) view.getTag();

        //получаем строку документа
        // Column offset 0 must match the one used in getEntity so both read the row the same way.
        DocumentDetailEntity entity = documentDetailDao.entityFromCursor((SQLiteCursor) cursor, 0);

        //сходим в заказ за количеством для этой позиции
        OrderDetailEntity orderDetailEntity = null;
        if (orderEntity != null) {
            // Matches the order line by barcode only. When no line is found, the quantities below
            // fall back to zero.
            orderDetailEntity = orderEntity.getOrderDetailByBarcode(entity.barcode);
        }

        //сходим в справочнкики за картинкой и дополнительными полями
        GoodsEntity goodsEntity = entity.goodsEntity();

        // An empty BitSet returns false for every bit, so flag checks work when the goods record
        // is missing.
        BitSet goodsFlags = new BitSet();
        if (goodsEntity != null) {
            goodsFlags = goodsEntity.flagsBits;
        }

        //контекстное меню
        PopupMenu popupMenu = new PopupMenu(this.context, holder.dotsMenu);
        // A fresh menu is built on each bind, so items from a recycled row's earlier binding never
        // carry over. The edit menu is always present.
        popupMenu.inflate(R.menu.edit);

        //еще пункты меню в зависимоти от настроек
        if (!this.deletedOnly) {

            //выполняем разрешение на замены(автоматаеские или руяные)
            if (goodsFlags.get(5) && TextUtils.isEmpty(entity.replace)) {
                // Replacement is offered only when goods flag bit 5 is set and the line has no
                // replacement yet. Once a replacement exists, only delete-replace is offered.
                popupMenu.inflate(R.menu.item_replace);
            }

            //при раире позиции, которой сопоставлена замена нужно иметь возможность удалить замену (чтобы опять ее заменить или оставить прежний)
            if (!TextUtils.isEmpty(entity.replace))
                popupMenu.inflate(R.menu.item_delete_replace);
        }

        //печать через bluetooth-принтер
        if (Prefs.getInstance().ticket.printingEnable && Prefs.getInstance().ticket.bluetoothEnable) {
            // Both the printing switch and the Bluetooth switch must be on.
            popupMenu.inflate(R.menu.print);
        }

        //обработчик клика по кнопке с тремя точками
        holder.dotsMenu.setOnClickListener(v -> popupMenu.show());
        // Every item, whatever its id, goes to the single listener together with the row's detail
        // id. The handler returns false, so the click is reported as not handled.
        popupMenu.setOnMenuItemClickListener(menuItem -> {

            int id = menuItem.getItemId();
            // The listener may be null. Menu clicks are then ignored.
            if (dotsMenuClickListener != null)
                dotsMenuClickListener.OnDotsMenuClick(id, entity.id, null);

            return false;
        });

        //если в меню нет ни одного пункта то скрываем меню вообще
        if (popupMenu.getMenu().size() == 0) holder.dotsMenu.setVisibility(View.GONE);

        //получаем нужные поля для формы
        double orderQuantity = orderDetailEntity == null ? 0 : orderDetailEntity.quantity;
        // Min and max fall back to zero, which the mismatch check below reads as "no range set".
        double orderQuantityMin = orderDetailEntity == null ? 0 : orderDetailEntity.quantityMin;
        double orderQuantityMax = orderDetailEntity == null ? 0 : orderDetailEntity.quantityMax;
        // Total quantity for this barcode over the whole document, not only this line. It is used
        // for the sum column and the mismatch check.
        double linesQuantity = documentEntity.getQuantityByBarcode(entity.barcode);

        // ---------- HOLDER -----------
        //заполняем элементы формы и заодно расчитываем где какой цвет использовать
        Integer color;
        // The click handler captures this row's goods image. A click opens that image even after
        // the view is recycled, until the next bind replaces the handler.
        if (goodsEntity != null) {
            Malevich.loadImage(holder.imageView, goodsEntity.image);
            holder.imageView.setOnClickListener(view1 -> {
                imageClickListener.onImageClick(goodsEntity.image);
            });
        } else {
            // Clears the picture and the click handler that a recycled row may still hold.
            Malevich.loadImage(holder.imageView, null);
            holder.imageView.setOnClickListener(null);
        }

        //отображение картинки с комментарие и возможностью ее удаления
        holder.imageViewComment.setVisibility(View.GONE);
        // The comment picture icon shows only when the line has an image. Confirming the dialog
        // reports the line id to the delete listener.
        if (!TextUtils.isEmpty(entity.image)) {
            holder.imageViewComment.setVisibility(View.VISIBLE);
            holder.imageViewComment.invalidate();
            holder.imageViewComment.setOnClickListener(v -> {
                DialogExtentions.dialogWithImageComment(this.context, entity.image, dialogInterface -> {
                    if (deleteImageCommentListener != null)
                        deleteImageCommentListener.OnDelete(entity.id);
                });
            });
        }

        // Lines without a goods record show the generic "new goods" text as their name.
        String name = context.getString(R.string.new_goods);
        if (goodsEntity != null)
            name = goodsEntity.naim;

        // Example: npp 3 with name "Milk" gives "3. Milk". No prefix is added when numbering is
        // off or npp is zero or negative.
        if (documentEntity.options().nppRequest && entity.npp > 0)
            name = String.format("%d. %s", entity.npp, name);

        // The name is parsed as HTML, so markup in a goods name is rendered, not shown as text.
        holder.textName.setText(HtmlCompat.fromHtml(name, HtmlCompat.FROM_HTML_MODE_LEGACY));
        holder.textBarcode.setText(entity.barcode);

        //замена выбранной вручник
        holder.textReplace.setVisibility(View.GONE);
        // replaceBy wins over replace. A line with both shows only " -> " followed by replaceBy.
        if (!TextUtils.isEmpty(entity.replaceBy)) {
            holder.textReplace.setText(" -> " + entity.replaceBy);
            holder.textReplace.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(entity.replace)) {
            holder.textReplace.setText(" == " + entity.replace);
            holder.textReplace.setVisibility(View.VISIBLE);
        }

        holder.textCategory.setVisibility(View.GONE);
        if (Prefs.getInstance().general.showCategory && goodsEntity != null) {
            if (!TextUtils.isEmpty(goodsEntity.category)) {
                holder.textCategory.setText(goodsEntity.category);
                holder.textCategory.setVisibility(View.VISIBLE);
            }
        }

        holder.textCapacity.setVisibility(View.GONE);
        // A capacity of 0 or 1 is treated as "no capacity" and hidden. Other values are formatted
        // with formatTrimmed at one decimal.
        if (goodsEntity != null && goodsEntity.capacity != 0 && goodsEntity.capacity != 1) {
            String value = NumberExtention.formatTrimmed(goodsEntity.capacity, 1);
            holder.textCapacity.setText(value);
            holder.textCapacity.setVisibility(View.VISIBLE);
        }

        holder.textUnit.setVisibility(View.GONE);
        if (goodsEntity != null)
            if (!TextUtils.isEmpty(goodsEntity.unit)) {
                holder.textUnit.setText(goodsEntity.unit);
                holder.textUnit.setVisibility(View.VISIBLE);
            }


        //сами цифры
        holder.textPrice.setText(NumberExtention.format(entity.price, 2));


        // Stock balance comes from the goods record, or shows zero when there is none.
        holder.textBalance.setText(NumberExtention.format(goodsEntity == null ? 0 : goodsEntity.quant, 3));

        holder.textQuant.setText(
                NumberExtention.format(entity.quantity, 3)
        );

        // && binds tighter than ||, so this reads (orderRequest && !orderHistory) || groupItems.
        // Example: orderRequest true and orderHistory false hides the per-barcode sum even when
        // groupItems is off.
        boolean groupItems = documentEntity.options().orderRequest && !documentEntity.options().orderHistory || documentEntity.options().groupItems;
        // The options come from the adapter's single document, so every row takes the same branch
        // and hidden views never need to be shown again.
        if (!groupItems)
            holder.textQuantSum.setText(
                    NumberExtention.format(linesQuantity, 3)
            );
        else {
            holder.textQuantSum.setVisibility(View.GONE);
            holder.textLabelQuantSum.setVisibility(View.GONE);
        }

        boolean orderRequest = documentEntity.options().orderRequest;
        // Shows the ordered quantity, which is zero when no order line matched this barcode.
        if (orderRequest)
            holder.textQuantOrder.setText(
                    NumberExtention.format(orderQuantity, 3)
            );
        else {
            holder.textQuantOrder.setVisibility(View.GONE);
            holder.textLabelQuantOrder.setVisibility(View.GONE);
        }

        if (!documentEntity.options().extraQuantityRequest) {
            holder.textLabelExtraQuant.setVisibility(View.GONE);
            holder.textExtraQuant.setVisibility(View.GONE);

            holder.textLabelExtraQuantSum.setVisibility(View.GONE);
            holder.textExtraQuantSum.setVisibility(View.GONE);
        } else {
            // The label text comes from the general settings, not from the layout.
            holder.textLabelExtraQuant.setText(Prefs.getInstance().general.aliasExtraQuant());
            holder.textExtraQuant.setText(
                    NumberExtention.format(entity.extraQuantity, 3)
            );
            if (!groupItems) {
                // This uses the same per-barcode document total as linesQuantity.
                double extraSum = documentEntity.getQuantityByBarcode(entity.barcode);
                holder.textExtraQuantSum.setText(
                        NumberExtention.format(extraSum, 3)
                );
            } else {
                holder.textLabelExtraQuantSum.setVisibility(View.GONE);
                holder.textExtraQuantSum.setVisibility(View.GONE);
            }
        }

        //цвет индикатора: подсвечиваем строку, если количество не совпадает с заказом
        boolean mismatch = false;
        // These are resource ids, not colour values. They are resolved with context.getColor when
        // applied.
        Integer red = R.color.colorRed;
        Integer orange = R.color.colorOrange;

        color = orange;
        if (orderRequest) {
            mismatch = true;
            // No lines scanned for this barcode leaves "mismatch" true, so the row is always
            // flagged, and the indicator turns red instead of orange.
            if (linesQuantity == 0) {
                color = red;
            } else if (orderQuantityMin == 0 && orderQuantityMax == 0)
                mismatch = (orderQuantity > 0) && (linesQuantity != orderQuantity);
            else
                mismatch = (orderQuantityMin > 0) && (linesQuantity < orderQuantityMin) ||
                        (orderQuantityMax > 0) && (linesQuantity > orderQuantityMax);
        }

        //цвет оргинального набора цифр
        holder.textQuant.setTextColor(holder.defQuantColor);
        // Defaults are reset before the mismatch check, so a recycled row that was red does not
        // stay red.
        holder.textQuantSum.setTextColor(holder.defQuantSumColor);
        holder.textQuantOrder.setTextColor(holder.defQuantOrderColor);

        // A transparent colour clears an indicator left over from a recycled row.
        holder.indicator.setBackgroundColor(Color.TRANSPARENT);
        if (mismatch) {
            // A mismatch colours the indicator orange or red, and always paints the line and order
            // quantities red.
            holder.indicator.setBackgroundColor(context.getColor(color));
            holder.textQuant.setTextColor(context.getColor(red));
            holder.textQuantOrder.setTextColor(context.getColor(red));
        }

        //цвет наймимования по цвету самого товара
        String naimColor = "";

        //если признак цвета указан в строке документа, тогда используем его
        if (goodsEntity != null) {
            // The goods colour is the default. A non-empty colour on the document line overrides
            // it.
            naimColor = goodsEntity.color;
        }
        if (!TextUtils.isEmpty(entity.color))
            naimColor = entity.color;

        int defaultNaimColor = holder.defNaimColor;
        int naimTextColor = defaultNaimColor;

        if (!TextUtils.isEmpty(naimColor))
            try {
                // Color.parseColor throws on an unrecognised string. The empty catch keeps the
                // layout's default name colour.
                naimTextColor = Color.parseColor(naimColor);
            } catch (Exception e) {
            }

        // Deleted lines always get this dark red, whatever colour was chosen above.
        if (entity.deleted == 1)
            naimTextColor = Color.parseColor("#a30000");

        // Applied on every bind, so the default colour also replaces a colour left by the previous
        // row.
        holder.textName.setTextColor(naimTextColor);

        // Each entry is one HTML fragment. They are joined with <br> at the end into a single text
        // block.
        List<String> extra = new ArrayList<>();

        //если к заказу привязана строка то отображаем связанные поля из заказа
        if (orderDetailEntity != null)
            extra.addAll(orderDetailEntity.getNotNullFields());

        //аналитики строки документа
        if (documentEntity.vop != null) {
            // Shown only when the document type defines this analytic, the line has a code, and
            // the code resolves to an entry. The label is the analytic's name and the value is the
            // entry's name.
            if (documentEntity.vop.detailVan1 != null) {
                VanEntity van1 =
                        documentEntity.vop.detailVan1;

                String field = van1.naim;

                if (!TextUtils.isEmpty(entity.ana1)) {
                    AnaDao anaDao = new AnaDao();
                    AnaEntity anaEntity = anaDao.getEntityByAna(entity.ana1);

                    if (anaEntity != null) {
                        HtmlBuilder value = new HtmlBuilder(field + " ")
                                .append( new HtmlBuilder(anaEntity.naim).color("#000000").big());
                        extra.add(value.toString());
                    }
                }
            }

            // Same rule as the first analytic, for the line's second code.
            if (documentEntity.vop.detailVan2 != null) {
                VanEntity van2 =
                        documentEntity.vop.detailVan2;

                String field = van2.naim;

                if (!TextUtils.isEmpty(entity.ana2)) {
                    AnaDao anaDao = new AnaDao();
                    AnaEntity anaEntity = anaDao.getEntityByAna(entity.ana2);

                    if (anaEntity != null) {
                        HtmlBuilder value = new HtmlBuilder(field + " ")
                                .append( new HtmlBuilder(anaEntity.naim).color("#000000").big());
                        extra.add(value.toString());
                    }
                }
            }
        }
        //дата из запросов
        if (entity.date1 != null) {
            // The label comes from settings, and the date is formatted as day, month, year.
            HtmlBuilder value = new HtmlBuilder(Prefs.getInstance().general.aliasDate1() + " ")
                    .append( new HtmlBuilder(DateExtentions.toString(entity.date1, DateExtentions.FORMAT_DD_MM_YYYY)).color("#000000").big());
            extra.add(value.toString());

        }

        //дата из запросов
        if (entity.date2 != null) {
            HtmlBuilder value = new HtmlBuilder(Prefs.getInstance().general.aliasDate2() + " ")
                    .append( new HtmlBuilder(DateExtentions.toString(entity.date2, DateExtentions.FORMAT_DD_MM_YYYY)).color("#000000").big());
            extra.add(value.toString());
        }


        //доп.поля
        if (!TextUtils.isEmpty(entity.field[1])) {
            // Only indexes 1 to 3 of the field array are shown, each with its own settings alias
            // as label.
            HtmlBuilder value = new HtmlBuilder(Prefs.getInstance().general.aliasField1() + " ")
                    .append( new HtmlBuilder(entity.field[1]).color("#000000").big());
            extra.add(value.toString());
        }

        if (!TextUtils.isEmpty(entity.field[2])) {
            HtmlBuilder value = new HtmlBuilder(Prefs.getInstance().general.aliasField2() + " ")
                    .append( new HtmlBuilder(entity.field[2]).color("#000000").big());
            extra.add(value.toString());
        }

        if (!TextUtils.isEmpty(entity.field[3])) {
            HtmlBuilder value = new HtmlBuilder(Prefs.getInstance().general.aliasField3() + " ")
                    .append( new HtmlBuilder(entity.field[3]).color("#000000").big());
            extra.add(value.toString());
        }

        if (!TextUtils.isEmpty(entity.comment)) {
            // The comment is added without a label.
            HtmlBuilder value =  new HtmlBuilder(entity.comment).color("#000000").big();
            extra.add(value.toString());
        }

        if (!TextUtils.isEmpty(entity.batch)) {
            // Added whenever the line has a batch, even when the batch quantity is zero.
            double quantityBatch = entity.getBathQuantity();
            extra.add(new HtmlBuilder(context.getString(R.string.filledBatches))
                    .space().append( new HtmlBuilder(String.valueOf(quantityBatch)).italic().color("#000000").big()).toString());
        }

        Integer totalLotsUsed = null;
        // Lots are counted only when marking is on for the document and the goods have flag bit 6.
        // Otherwise totalLotsUsed stays null and no lot entry is shown.
        if (documentEntity.options().enableMarking) {
            // берем сканированные лоты этой строки документа и
            // суммируем принятое количество
            if (goodsEntity != null && goodsEntity.flagsBits.get(6)) {

                // Builds "iddocument=? and iddetail=? and accepted_count > 0". The two
                // placeholders are bound to the document id and this line's id, in that order.
                StringJoiner sj = new StringJoiner(" and ");
                sj.add("iddocument=?");
                sj.add("iddetail=?");
                sj.add("accepted_count > 0");

                ScannedLotDao scannedLotDao = new ScannedLotDao();
                Collection<ScannedLotEntity> lots = scannedLotDao.getEntities(
                        sj.toString(),
                        new String[]{String.valueOf(documentEntity.id), String.valueOf(entity.id)},
                        null,
                        null,
                        null);

                if (lots != null) {
                    // Each accepted count is cast to int before summing. Example: lots with counts
                    // 2 and 3 give 5. An empty collection reduces to 0, which the check below does
                    // not show.
                    totalLotsUsed = lots.stream()
                            .map(value -> (int) value.acceptedCount)
                            .reduce(0, Integer::sum);
                }
            }
        }

        // Null means marking was not checked. Zero means nothing was accepted. Neither adds an
        // entry.
        if (totalLotsUsed != null && totalLotsUsed > 0) {
            extra.add(new HtmlBuilder(context.getString(R.string.lots) + ":")
                    .space()
                    .append(new HtmlBuilder(String.valueOf(totalLotsUsed))
                            .italic()
                            .color("#000000")
                            .big())
                    .toString()
            );
        }


        String text;
        // An empty list joins to an empty string, so the extra block is hidden and not left
        // showing the previous row's text.
        text = TextUtils.join("<br>", extra);
        if (!TextUtils.isEmpty(text)) {
            holder.textExtra.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.textExtra.setVisibility(View.VISIBLE);
        } else {
            holder.textExtra.setVisibility(View.GONE);
        }

        // The indicator's background may have changed above, so a new layout pass is requested.
        holder.indicator.requestLayout();
    }

    /**
     * Uses column offset 0, the same as bindView, so the entity returned for a position matches
     * the row shown there. CursorAdapter.getItem moves the shared cursor to that position.
     */
    DocumentDetailEntity getEntity(int position) {

        SQLiteCursor cursor = (SQLiteCursor) getItem(position);
        return documentDetailDao.entityFromCursor(cursor, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base implementation reuses or creates the view and calls bindView before the
        // background is chosen here.
        View view = super.getView(position, convertView, parent);

        // Position 0 gets the even selector, position 1 the odd one, and so on. When the setting
        // is off, the layout's own background stays.
        if (Prefs.getInstance().alternateRowColor) {
            view.setBackgroundResource(
                    position % 2 == 0 ?
                            R.drawable.listview_selector_even :
                            R.drawable.listview_selector_odd);
        }

        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        View itemView;
        // attachToRoot is false: the list adds the view itself, but the parent is still used to
        // build layout params.
        itemView = LayoutInflater.from(context).inflate(resource, viewGroup, false);
        // The holder is created once per inflated view, so its findViewById lookups and default
        // colours are not repeated on each bind.
        itemView.setTag(new ViewHolder(itemView));

        return itemView;
    }

    /**
     * Changes only rows bound after the call. Rows already on screen keep their menus until they
     * are bound again.
     */
    public void setDeletedOnly(boolean deletedOnly) {
        this.deletedOnly = deletedOnly;
    }

    /**
     * Inner, not static, because it reads the adapter's documentEntity to set price and balance
     * visibility.
     */
    private class ViewHolder {

        TextView textName;
        ImageView imageView;
        ImageView imageViewComment;
        ImageView dotsMenu;
        View indicator;
        TextView textBarcode;
        TextView textCategory;
        TextView textPrice;
        TextView textBalance;
        TextView textQuant;
        TextView textQuantSum;
        TextView textLabelQuantOrder;
        TextView textQuantOrder;
        TextView textLabelQuantSum;
        TextView textLabelExtraQuant;
        TextView textExtraQuant;
        TextView textLabelExtraQuantSum;
        TextView textExtraQuantSum;
        TextView textExtra;
        TextView textReplace;
        TextView textCapacity;
        TextView textUnit;

        /**
         * Text colours captured from the freshly inflated layout, before any bind changes them.
         * bindView resets to these on every bind.
         */
        private Integer defNaimColor;
        private Integer defQuantColor;
        private Integer defQuantSumColor;
        private Integer defQuantOrderColor;

        View layoutPrice;
        View layoutBalance;

        ViewHolder(View v) {
            dotsMenu = v.findViewById(R.id.dotsMenu);
            indicator = v.findViewById(R.id.indicator);
            imageView = v.findViewById(R.id.image);
            // Clips the image to the view's outline, so the picture follows the shape of the
            // view's background.
            imageView.setClipToOutline(true);
            imageViewComment = v.findViewById(R.id.imageViewComment);
            imageViewComment.setClipToOutline(true);
            textName = v.findViewById(R.id.name);
            textBarcode = v.findViewById(R.id.barcode);
            textCategory = v.findViewById(R.id.category);
            textPrice = v.findViewById(R.id.price);
            textBalance = v.findViewById(R.id.balance);
            textQuant = v.findViewById(R.id.quant);
            textQuantSum = v.findViewById(R.id.quantSum);
            textLabelQuantOrder = v.findViewById(R.id.labelQuantOrder);
            textQuantOrder = v.findViewById(R.id.quantOrder);
            textLabelQuantSum = v.findViewById(R.id.labelQuantSum);
            textLabelExtraQuant = v.findViewById(R.id.labelExtraQuant);
            textExtraQuant = v.findViewById(R.id.extraQuant);
            textLabelExtraQuantSum = v.findViewById(R.id.labelExtraQuantSum);
            textExtraQuantSum = v.findViewById(R.id.extraQuantSum);
            textExtra = v.findViewById(R.id.fields);
            textReplace = v.findViewById(R.id.replace);
            textCapacity = v.findViewById(R.id.capacity);
            textUnit = v.findViewById(R.id.unit);
            layoutPrice = v.findViewById(R.id.layoutPrice);
            // Set once per inflated view from the fixed document options. bindView never changes
            // these two layouts.
            layoutPrice.setVisibility(documentEntity.options().hidePrice? View.GONE: View.VISIBLE);
            layoutBalance = v.findViewById(R.id.layoutBalance);
            layoutBalance.setVisibility(documentEntity.options().hideBalance? View.GONE: View.VISIBLE);

            // getDefaultColor reads the colour of the view's normal state from its colour list.
            defNaimColor = textName.getTextColors().getDefaultColor();
            defQuantColor = textQuant.getTextColors().getDefaultColor();
            defQuantSumColor = textQuantSum.getTextColors().getDefaultColor();
            defQuantOrderColor = textQuantOrder.getTextColors().getDefaultColor();

        }
    }

}
