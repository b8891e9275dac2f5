/*
 * List adapter whose rows a subclass fills itself, as the file's comment says.
 */
package by.evmetia.tsd.ui.global.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Адаптер списка, строку которого заполняет наследник: getView возвращает переданную ему строку
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned unchanged. Only when there is none does the platform adapter
        // inflate the resource and set its text from the item's toString.
        return convertView != null ? convertView : super.getView(position, null, parent);
    }
}
