package by.evmetia.tsd.data.database.entity;

import by.evmetia.tsd.global.VopPreferences;

/**
 * Документ
 */
public class DocumentEntity {

    public long id;

    // вид операции документа
    public VopEntity vop;

    // настройки операции документа
    public VopPreferences preferences() {
        return vop.preferences;
    }
}
