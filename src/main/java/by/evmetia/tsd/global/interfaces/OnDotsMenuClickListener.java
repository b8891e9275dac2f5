package by.evmetia.tsd.global.interfaces;

/**
 * Выбор пункта меню строки: id пункта меню, id строки и её позиция в списке
 */
public interface OnDotsMenuClickListener {
    void OnDotsMenuClick(int id, long idRow, int position);
}
