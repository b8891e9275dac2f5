package by.evmetia.tsd.global

/**
 * Описание настройки операции: группа, идентификатор, порядок и бит в упакованных флагах (-1 - без
 * бита)
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class VopPreference(
    val group: VopPreferences.GROUPS,
    val id: VopPreferences.IDS,
    val order: Int,
    val bit: Int = -1
)
