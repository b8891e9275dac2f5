/*
 * Plain operation-type row; options and preferences are built from flags and stored JSON by VopDao
 * when read.
 */
package by.evmetia.tsd.data.database.entity;

import by.evmetia.tsd.global.VopOptions;
import by.evmetia.tsd.global.VopPreferences;

/**
 * Вид операции
 */
public class VopEntity {

    public long id;

    public String code;

    public long flags;

    public VopOptions options;

    public VopPreferences preferences;
}
