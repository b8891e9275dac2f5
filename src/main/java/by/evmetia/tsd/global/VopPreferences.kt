package by.evmetia.tsd.global

import by.evmetia.tsd.R
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.lang.reflect.Field
import java.util.BitSet

/**
 * Unknown JSON keys are skipped instead of failing deserialization. Keys absent from the JSON
 * leave the field at its initializer value: false for the flags and 0.0 for trustAcceptPercent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VopPreferences() {

    /**
     * Bit positions come from the annotation's bit and from fromFlags/flags, not from these
     * constants. Nothing in this class reads the ordinal, so reordering the constants here leaves
     * the packed word unchanged.
     */
    enum class IDS {
        // Общие
        GROUP_ITEMS, // 0. Наличие группировки товара по ШК

        // Заказ
        IS_ORDER, // 2. ОПП по зака6у
        BAN_ITEM_OUTSIDE_ORDER, // 3. Запретить принимать товары вне заказа
        ORDER_QUANTITY, // 19. Брать количество из ОП
        QUANTITY_FROM_CAPACITY, // Получать коэффициент упаковки распределения транспортных единиц
        NO_GROUP_ITEM_ORDER, // 7. При отсутствии хдля принимаемого ШК искать в заказе ШК коробки
        SELECT_ORDERS_FOR_OPERATION, // 38. Выбор заказов для операции
        CONTROL_SUPPLIER_ASSORTMENT, // 4. Контролировать ассортимент поставщика
        ALLOW_OUT_OF_ASSORTMENT, // 36. Разрешить принимать товары, отсутствующие в ассортименте поставщика
        ZERO_QUANTITY_DEFAULT, // 5. По-умолчанию вводить нулевое количество
        ALLOW_ZERO_QUANTITY, // 14. Разрешить вводить нулевое количество
        NOREQUEST_QUANTITY, // 18. Не запрашивать количество товара
        ALLOW_NEW_ITEM, // 6. Разрешить добавлять отсутствующие в ОП товары
        ONLINE_REQUEST_ITEMS, // 8. Запрашивать отсутствующий товар в сети
        ORDER_QUANTITY_CONTROL, // 10. Контроль количества товара по заказу
        REQUEST_NPP, // 1. Запрашивать НПП
        REQUEST_PRICE, // 11. Запрашивать цену
        REQUEST_DATE1, // 12. Запрашивать первую дату
        REQUEST_DATE1_FOR_WEIGHT_ITEM, // 35. Запрашивать первую дату для весового товара
        REQUEST_DATE2, // 13. Запрашивать вторую дату
        REQUEST_FIELD1, // 15. Запрашивать доп. поле 1
        REQUEST_FIELD2, // 16. Запрашивать доп. поле 2
        REQUEST_FIELD3, // 17. Запрашивать доп. поле 3
        ORDER_SINGLE_CHOICE, // 20. Выбор заказа из одного документа
        REQUIRED_DATE1, // 21. Обязательность первой даты
        REQUIRED_DATE2, // 22. Обязательность второй даты
        REQUIRED_FIELD1, // 23. Обязательность доп. поля 1
        REQUIRED_FIELD2, // 24. Обязательность доп. поля 2
        REQUIRED_FIELD3, // 25. Обязательность доп. поля 3
        BAN_EXPIRED_DATE1, // 26. Запрет на прохождение срока годности 1
        BAN_EXPIRED_DATE2, // 27. Запрет на прохождение срока годности 2
        REQUEST_EXTRA_QUANTITY, // 28. Запрашивать при превышении
        BAN_EDIT_QUANTITY, // 29. Запретить редактировать количество принимаемого товара в документе
        BAN_EDIT_DOCUMENT_NUMBER, // 30. Запретить редактировать номер принимаемого документа
        WITH_BATCHES, // 31.Флаг «Партионный учет в ТСД»
        IGNORE_MAIN_BARCODE, // 45. Показывать предупреждение о приеме по неосновному ШК
        ALLOW_DOCUMENT_EXPORT, // 33. Выгружать зависший документ
        LABEL_PRICE_CONTROL, // 34. Контроль стоимости печати
        BAN_FRACT_QUANTITY_FOR_PIECE_ITEM,//37.Запретить количество для товара поштучно
        VOICE_PROMO_ITEM, // 39. Голос для товара (предупреждение)

        // Маркировка
        IDENTIFY_GOODS_BY_LOT_SERIAL, // Идентификация товара (группировка) по уникальному номеру (серии) поставки (LOT)
        IS_MARKING, // 32. Маркировка
        ALLOW_SCAN_LOT_FIRST, // 56. Разрешить сканировать партии перед приёмкой
        CHECK_LOT_BALANCE, // 40. Контролировать наличие остатка лотов
        ALLOW_DELETE_LOT, // 41. Разрешить удалять остаток лота для редактирования
        ALLOW_NEW_LOT, // 42. Разрешить выпускать новый лот
        ALLOW_CREATE_BOX, // 49. Разрешить переупаковывать товар при приеме
        ALLOW_ACCEPT_BOX, // Разрешить принимать упакованный товар
        ALLOW_TEAM_WORK, // 50.Разрешить командную работу при сканировании отгрузочных ШК МХ
        ALLOW_TRUST_ACCEPT,// 47.Доверительная приемка
        TRUST_ACCEPT_PERCENT, // Отклонение на количество принятых тг марк. товаров, % (Д)
        HIDE_PRICE, // 43. Скрыть цену
        HIDE_BALANCE, // 44. Скрыть остаток
        CONFIRM_ORDER_OVERQUANTITY, // 48. Подтверждение зафиксированного превышения ОП при приеме (требуется поддержка в клиенте)
        BAN_RETURNABLE_ITEM, // 51. Запрет принимать возвратный товар
        CONTROL_UNITLOAD, // 52. Контролировать разгрузку транспортных единиц
        SHOW_BALANCE_DEFECT_ZONE, // 53. Показать остаток в зоне брака при списании/возврате
        ONLINE_LOT_VALIDATE, // 54. Запрашивать информацию о лоте из онлайн сервиса
        CHECK_ITEM_LOTS_COUNT, // 55. Контролировать количество лотов на тг при ограничении количества по ОП (Собственные заказы или заказ на оприходование)
        BAN_INVALID_LOT, // 57. Запретить добавлять недоступные партии (лоты)
        BAN_UNLOAD_DOCUMENT_WITH_LOT_DIFF, // Запретить выгружать документ при расхождении количества лотов

        // Интернет-магазин
        FOR_INTERNET_STORE, // 330. Товар для выдачи по заказу интернета
        USE_REPLACE_INTERNET_ORDER, // 331. Использовать подмену заказа при приемке по невыведенному заказу

        // Дополнительные поля товара
        GOODS_FIELD1_FOR_DOCUMENT, // Отображать поле1 товара
        GOODS_FIELD2_FOR_DOCUMENT, // Отображать поле2 товара
        GOODS_FIELD3_FOR_DOCUMENT, // Отображать поле3 товара
        GOODS_FIELD4_FOR_DOCUMENT, // Отображать поле4 товара
        GOODS_FIELD5_FOR_DOCUMENT, // Отображать поле5 товара
    }

    /**
     * getDeclaredFields selects preference fields by this value. A field shows up under exactly
     * one group, the one in its annotation.
     */
    enum class GROUPS {
        GENERAL, // Общие
        ORDER, // Заказ
        MARKING // Маркировка
    }

    @JvmField
    @JsonProperty("groupItems")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.GROUP_ITEMS, order = 1, bit = 0)
    var groupItems: Boolean = false // 0. Наличие группировки товара по ШК

    @JvmField
    @JsonProperty("isOrder")
    @VopPreference(group = GROUPS.ORDER, id = IDS.IS_ORDER, order = 100, bit = 2)
    var isOrder = false // 2. ОПП по заказу

    /**
     * Declared after isOrder, but it occupies bit 1, between groupItems (bit 0) and isOrder (bit
     * 2).
     */
    @JvmField
    @JsonProperty("requestNPP")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_NPP, order = 304, bit = 1)
    var requestNPP = false // 1. Запрашивать НПП

    @JvmField
    @JsonProperty("banItemOutsideOrder")
    @VopPreference(group = GROUPS.ORDER, id = IDS.BAN_ITEM_OUTSIDE_ORDER, order = 101, bit = 3)
    var banItemOutsideOrder = false // 3. Запретить принимать товары вне заказа

    @JvmField
    @JsonProperty("controlSupplierAssortment")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.CONTROL_SUPPLIER_ASSORTMENT, order = 200, bit = 4)
    var controlSupplierAssortment = false // 4. Контролировать ассортимент поставщика

    @JvmField
    @JsonProperty("allowOutsideSupplierAssortment")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ALLOW_OUT_OF_ASSORTMENT, order = 201, bit = 36)
    var allowOutsideSupplierAssortment = false // 36. Разрешить принимать товары, отсутствующие в ассортименте поставщика

    @JvmField
    @JsonProperty("zeroQuantityDefault")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ZERO_QUANTITY_DEFAULT, order = 300, bit = 5)
    var zeroQuantityDefault = false // 5. По-умолчанию вводить нулевое количество

    @JvmField
    @JsonProperty("allowZeroQuantity")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ALLOW_ZERO_QUANTITY, order = 301, bit = 14)
    var allowZeroQuantity = false // 14. Разрешить вводить нулевое количество

    @JvmField
    @JsonProperty("allowNewItem")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ALLOW_NEW_ITEM, order = 303, bit = 6)
    var allowNewItem = false // 6. Разрешить добавлять отсутствующие в ОП товары

    @JvmField
    @JsonProperty("noGroupItemOrder")
    @VopPreference(group = GROUPS.ORDER, id = IDS.NO_GROUP_ITEM_ORDER, order = 105, bit = 7)
    var noGroupItemOrder = false // 7. При отсутствии хдля принимаемого ШК искать в заказе ШК коробки

    /**
     * The JSON key "onlineItemRequest" differs from the Kotlin name. Renaming the field does not
     * change the stored key.
     */
    @JvmField
    @JsonProperty("onlineItemRequest")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ONLINE_REQUEST_ITEMS, order = 2, bit = 8)
    var onlineGoodsRequest: Boolean = false // 8. Запрашивать отсутствующий товар в сети

    @JvmField
    @JsonProperty("controlOrderQuantity")
    @VopPreference(group = GROUPS.ORDER, id = IDS.ORDER_QUANTITY_CONTROL, order = 104, bit = 10)
    var controlOrderQuantity = false // 10. Контроль количества товара по заказу

    @JvmField
    @JsonProperty("requestPrice")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_PRICE, order = 305, bit = 11)
    var requestPrice = false // 11. Запрашивать цену

    @JvmField
    @JsonProperty("requestDate1")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_DATE1, order = 306, bit = 12)
    var requestDate1 = false // 12. Запрашивать первую дату

    @JvmField
    @JsonProperty("requestDate2")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_DATE2, order = 309, bit = 13)
    var requestDate2 = false // 13. Запрашивать вторую дату

    @JvmField
    @JsonProperty("requestField1")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_FIELD1, order = 312, bit = 15)
    var requestField1 = false // 15. Запрашивать доп. поле 1

    @JvmField
    @JsonProperty("requestField2")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_FIELD2, order = 313, bit = 16)
    var requestField2 = false // 16. Запрашивать доп. поле 2

    @JvmField
    @JsonProperty("requestField3")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_FIELD3, order = 314, bit = 17)
    var requestField3 = false // 17. Запрашивать доп. поле 3

    @JvmField
    @JsonProperty("noRequestQuantity")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.NOREQUEST_QUANTITY, order = 302, bit = 18)
    var noRequestQuantity = false // 18. Не запрашивать количество товара

    @JvmField
    @JsonProperty("quantityFromOrder")
    @VopPreference(group = GROUPS.ORDER, id = IDS.ORDER_QUANTITY, order = 103, bit = 19)
    var quantityFromOrder = false // 19. Брать количество из ОП

    /**
     * No bit argument, and neither fromFlags nor flags touches this field, so its value is carried
     * only through JSON.
     */
    @JvmField
    @JsonProperty("quantityFromCapacity")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.QUANTITY_FROM_CAPACITY, order = 300)
    var quantityFromCapacity = false // Получать коэффициент упаковки из распределения транспортных единиц

    @JvmField
    @JsonProperty("singleChoiceOrder")
    @VopPreference(group = GROUPS.ORDER, id = IDS.ORDER_SINGLE_CHOICE, order = 107, bit = 20)
    var singleChoiceOrder = false // 20. Выбор заказа из одного документа

    @JvmField
    @JsonProperty("requiredDate1")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUIRED_DATE1, order = 317, bit = 21)
    var requiredDate1 = false // 21. Обязательность первой даты

    @JvmField
    @JsonProperty("requiredDate2")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUIRED_DATE2, order = 310, bit = 22)
    var requiredDate2 = false // 22. Обязательность второй даты

    @JvmField
    @JsonProperty("requiredField1")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUIRED_FIELD1, order = 315, bit = 23)
    var requiredField1 = false // 23. Обязательность доп. поля 1

    @JvmField
    @JsonProperty("requiredField2")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUIRED_FIELD2, order = 316, bit = 24)
    var requiredField2 = false // 24. Обязательность доп. поля 2

    @JvmField
    @JsonProperty("requiredField3")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUIRED_FIELD3, order = 317, bit = 25)
    var requiredField3 = false // 25. Обязательность доп. поля 3

    @JvmField
    @JsonProperty("banExpiredDate1")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.BAN_EXPIRED_DATE1, order = 308, bit = 26)
    var banExpiredDate1 = false // 26. Запрет на прохождение срока годности 1

    @JvmField
    @JsonProperty("banExpiredDate2")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.BAN_EXPIRED_DATE2, order = 311, bit = 27)
    var banExpiredDate2 = false // 27. Запрет на прохождение срока годности 2

    @JvmField
    @JsonProperty("requestExtraQuantity")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_EXTRA_QUANTITY, order = 318, bit = 28)
    var requestExtraQuantity = false // 28. Запрашивать при превышении

    @JvmField
    @JsonProperty("banEditQuantity")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.BAN_EDIT_QUANTITY, order = 319, bit = 29)
    var banEditQuantity = false // 29. Запретить редактировать количество принимаемого товара в документе

    @JvmField
    @JsonProperty("banEditDocumentNumber")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.BAN_EDIT_DOCUMENT_NUMBER, order = 320, bit = 30)
    var banEditDocumentNumber = false // 30. Запретить редактировать номер принимаемого документа

    @JvmField
    @JsonProperty("withBatches")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.WITH_BATCHES, order = 400, bit = 31)
    var withBatches = false // 31.Флаг «Партионный учет в ТСД»

    @JvmField
    @JsonProperty("ignoreMainBarcode")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.IGNORE_MAIN_BARCODE, order = 321, bit = 45)
    var ignoreMainBarcode = false // 45. Показывать предупреждение о приеме по неосновному ШК

    @JvmField
    @JsonProperty("allowDocumentExport")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ALLOW_DOCUMENT_EXPORT, order = 322, bit = 33)
    var allowDocumentExport = false // 33. Выгружать зависший документ

    @JvmField
    @JsonProperty("labelPriceControl")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.LABEL_PRICE_CONTROL, order = 323, bit = 34)
    var labelPriceControl = false // 34. Контроль стоимости печати

    @JvmField
    @JsonProperty("requestDate1ForWeightItem")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.REQUEST_DATE1_FOR_WEIGHT_ITEM, order = 307, bit = 35)
    var requestDate1ForWeightItem = false // 35. Запрашивать первую дату для весового товара

    @JvmField
    @JsonProperty("banFractQuantityForPieceItem")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.BAN_FRACT_QUANTITY_FOR_PIECE_ITEM, order = 324, bit = 37)
    var banFractQuantityForPieceItem = false //37.Запретить количество для товара поштучно

    @JvmField
    @JsonProperty("selectOrdersForOperation")
    @VopPreference(group = GROUPS.ORDER, id = IDS.SELECT_ORDERS_FOR_OPERATION, order = 106, bit = 38)
    var selectOrdersForOperation = false // 38. Выбор заказов для операции

    @JvmField
    @JsonProperty("voicePromoItem")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.VOICE_PROMO_ITEM, order = 325, bit = 39)
    var voicePromoItem = false // 39. Голос для товара (предупреждение)

    /**
     * No bit argument and absent from the packed word; its value travels only through JSON.
     */
    @JvmField
    @JsonProperty("identifyGoodsBySerialNumber")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.IDENTIFY_GOODS_BY_LOT_SERIAL, order = 512)
    var identifyGoodsBySerialNumber = false // Идентификация товара (группировка) по уникальному номеру (серии) поставки (LOT)

    @JvmField
    @JsonProperty("isMarking")
    @VopPreference(group = GROUPS.MARKING, id = IDS.IS_MARKING, order = 500, bit = 32)
    var isMarking = false // 32. Маркировка

    @JvmField
    @JsonProperty("allowScanLotFirst")
    @VopPreference(group = GROUPS.MARKING, id = IDS.ALLOW_SCAN_LOT_FIRST, order = 502, bit = 56)
    var allowScanLotFirst = false // 56. Разрешить сканировать партии перед приёмкой

    @JvmField
    @JsonProperty("checkLotBalance")
    @VopPreference(group = GROUPS.MARKING, id = IDS.CHECK_LOT_BALANCE, order = 503, bit = 40)
    var checkLotBalance = false // 40. Контролировать наличие остатка лотов

    @JvmField
    @JsonProperty("allowDeleteLot")
    @VopPreference(group = GROUPS.MARKING, id = IDS.ALLOW_DELETE_LOT, order = 504, bit = 41)
    var allowDeleteLot = false // 41. Разрешить удалять остаток лота для редактирования

    @JvmField
    @JsonProperty("allowNewLot")
    @VopPreference(group = GROUPS.MARKING, id = IDS.ALLOW_NEW_LOT, order = 505, bit = 42)
    var allowNewLot = false // 42. Разрешить выпускать новый лот

    @JvmField
    @JsonProperty("allowCreateBox")
    @VopPreference(group = GROUPS.MARKING, id = IDS.ALLOW_CREATE_BOX, order = 506, bit = 49)
    var allowCreateBox = false // 49. Разрешить переупаковывать товар при приеме

    /**
     * Not read or written by fromFlags/flags, so it survives only in JSON.
     */
    @JvmField
    @JsonProperty("allowAcceptBox")
    @VopPreference(group = GROUPS.MARKING, id = IDS.ALLOW_ACCEPT_BOX, order = 507)
    var allowAcceptBox = false // Разрешить принимать упакованный товар

    @JvmField
    @JsonProperty("allowTrustAccept")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ALLOW_TRUST_ACCEPT, order = 510, bit = 47)
    var allowTrustAccept = false // 47. Разрешить доверительную приёмку

    @JvmField
    @JsonProperty("allowTeamWork")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.ALLOW_TEAM_WORK, order = 600, bit = 50)
    var allowTeamWork = false // 50.Разрешить командную работу при сканировании отгрузочных ШК МХ

    @JvmField
    @JsonProperty("onlineLotValidate")
    @VopPreference(group = GROUPS.MARKING, id = IDS.ONLINE_LOT_VALIDATE, order = 508, bit = 54)
    var onlineLotValidate = false // 54. Запрашивать информацию о лоте из онлайн сервиса

    @JvmField
    @JsonProperty("hidePrice")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.HIDE_PRICE, order = 326, bit = 43)
    var hidePrice = false // 43. Скрыть цену

    @JvmField
    @JsonProperty("hideBalance")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.HIDE_BALANCE, order = 327, bit = 44)
    var hideBalance = false // 44. Скрыть остаток

    @JvmField
    @JsonProperty("confirmOrderOverQuantity")
    @VopPreference(group = GROUPS.ORDER, id = IDS.CONFIRM_ORDER_OVERQUANTITY, order = 108, bit = 48)
    var confirmOrderOverQuantity = false // 48. Подтверждение зафиксированного превышения ОП при приеме (требуется поддержка в клиенте)

    @JvmField
    @JsonProperty("banReturnableItem")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.BAN_RETURNABLE_ITEM, order = 328, bit = 51)
    var banReturnableItem = false // 51. Запрет принимать возвратный товар

    @JvmField
    @JsonProperty("controlUnitLoad")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.CONTROL_UNITLOAD, order = 109, bit = 52)
    var controlUnitLoad = false // 52. Контролировать разгрузку транспортных единиц

    @JvmField
    @JsonProperty("showBalanceDefectZone")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.SHOW_BALANCE_DEFECT_ZONE, order = 329, bit = 53)
    var showBalanceDefectZone = false // 53. Показать остаток в зоне брака при списании/возврате

    @JvmField
    @JsonProperty("checkItemLotsCount")
    @VopPreference(group = GROUPS.MARKING, id = IDS.CHECK_ITEM_LOTS_COUNT, order = 509, bit = 55)
    var checkItemLotsCount = false // 55. Контролировать количество лотов на тг при ограничении количества по ОП (Собственные заказы или заказ на оприходование)

    @JvmField
    @JsonProperty("banInvalidLot")
    @VopPreference(group = GROUPS.MARKING, id = IDS.BAN_INVALID_LOT, order = 510, bit = 57)
    var banInvalidLot = false // 57. Запретить добавлять недоступные партии (лоты)

    /**
     * Not part of the packed word; only JSON carries it.
     */
    @JvmField
    @JsonProperty("banUnloadDocumentWithLotCountDiff")
    @VopPreference(group = GROUPS.MARKING, id = IDS.BAN_UNLOAD_DOCUMENT_WITH_LOT_DIFF, order = 511)
    var banUnloadDocumentWithLotCountDiff = false // Запретить выгружать документ при расхождении количества лотов

    /**
     * The only non-Boolean preference. getValueByID returns a Double for TRUST_ACCEPT_PERCENT, not
     * a Boolean.
     */
    @JvmField
    @JsonProperty("trustAcceptPercent")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.TRUST_ACCEPT_PERCENT, order = 511)
    var trustAcceptPercent = 0.0 // Отклонение при доверительной приемке

    /**
     * No bit; it is kept only in JSON.
     */
    @JvmField
    @JsonProperty("forInternetStoreItems")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.FOR_INTERNET_STORE, order = 330)
    var forInternetStoreItems = false // 330. Товар для выдачи по заказу интернета

    /**
     * No bit; it is kept only in JSON.
     */
    @JvmField
    @JsonProperty("useReplaceInternetOrder")
    @VopPreference(group = GROUPS.GENERAL, id = IDS.USE_REPLACE_INTERNET_ORDER, order = 331)
    var useReplaceInternetOrder: Boolean = false // 331. Использовать подмену заказа при приемке по невыведенному заказу

    /**
     * The primary constructor runs first and sets every field to its default. fromFlags then
     * overwrites only the fields it maps.
     */
    constructor(flags: Long) : this() {
        fromFlags(flags)
    }

    /**
     * Unpacks a 64-bit word with bit i of the Long at BitSet index i, counting from the least
     * significant bit. For example, flags = 5 (binary 101) sets groupItems (bit 0) and isOrder
     * (bit 2) and clears every other mapped field. Only the fields assigned here are touched. Bits
     * 9 and 36 are never read. A negative Long is accepted, since bit 63 is just another index.
     */
    private fun fromFlags(flags: Long) {
        // BitSet.valueOf copies the word and indexes bits little-endian. Reading an index beyond
        // the highest set bit returns false rather than throwing.
        val bitSet = BitSet.valueOf(longArrayOf(flags))
        groupItems = bitSet[0]
        requestNPP = bitSet[1]
        isOrder = bitSet[2]
        banItemOutsideOrder = bitSet[3]
        controlSupplierAssortment = bitSet[4]
        zeroQuantityDefault = bitSet[5]
        allowNewItem = bitSet[6]
        noGroupItemOrder = bitSet[7]
        onlineGoodsRequest = bitSet[8]
        // Bit 9 is skipped both here and in flags(), so whatever a caller puts there is dropped on
        // a round trip.
        controlOrderQuantity = bitSet[10]
        requestPrice = bitSet[11]
        requestDate1 = bitSet[12]
        requestDate2 = bitSet[13]
        allowZeroQuantity = bitSet[14]
        requestField1 = bitSet[15]
        requestField2 = bitSet[16]
        requestField3 = bitSet[17]
        noRequestQuantity = bitSet[18]
        quantityFromOrder = bitSet[19]
        singleChoiceOrder = bitSet[20]
        requiredDate1 = bitSet[21]
        requiredDate2 = bitSet[22]
        requiredField1 = bitSet[23]
        requiredField2 = bitSet[24]
        requiredField3 = bitSet[25]
        banExpiredDate1 = bitSet[26]
        banExpiredDate2 = bitSet[27]
        requestExtraQuantity = bitSet[28]
        banEditQuantity = bitSet[29]
        banEditDocumentNumber = bitSet[30]
        withBatches = bitSet[31]
        isMarking = bitSet[32]
        allowDocumentExport = bitSet[33]
        labelPriceControl = bitSet[34]
        requestDate1ForWeightItem = bitSet[35]
        banFractQuantityForPieceItem = bitSet[37]
        selectOrdersForOperation = bitSet[38]
        voicePromoItem = bitSet[39]
        // The order of these assignments does not matter. Each one writes a different field from a
        // different index, so out-of-sequence indices such as 45 before 40 are harmless.
        ignoreMainBarcode = bitSet[45]
        checkLotBalance = bitSet[40]
        allowNewLot = bitSet[42]
        allowDeleteLot = bitSet[41]
        allowCreateBox = bitSet[49]
        allowTrustAccept = bitSet[47]
        allowTeamWork = bitSet[50]
        hidePrice = bitSet[43]
        hideBalance = bitSet[44]
        confirmOrderOverQuantity = bitSet[48]
        banReturnableItem = bitSet[51]
        controlUnitLoad = bitSet[52]
        showBalanceDefectZone = bitSet[53]
        onlineLotValidate = bitSet[54]
        checkItemLotsCount = bitSet[55]
    }

    /**
     * Packs the same fields fromFlags reads into one Long, using the same indices. For example,
     * groupItems = true and isOrder = true with nothing else set gives 1 + 4 = 5. Fields outside
     * this list contribute nothing, so flags() followed by VopPreferences(flags) restores only the
     * fields listed in both methods.
     */
    fun flags(): Long {
        // A fresh BitSet starts all false, so only fields that are true set a bit. Assigning false
        // to an index is a no-op.
        val bitSet = BitSet()
        bitSet[0] = groupItems
        bitSet[1] = requestNPP
        bitSet[2] = isOrder
        bitSet[3] = banItemOutsideOrder
        bitSet[4] = controlSupplierAssortment
        bitSet[5] = zeroQuantityDefault
        bitSet[6] = allowNewItem
        bitSet[7] = noGroupItemOrder
        bitSet[8] = onlineGoodsRequest
        bitSet[10] = controlOrderQuantity
        bitSet[11] = requestPrice
        bitSet[12] = requestDate1
        bitSet[13] = requestDate2
        bitSet[14] = allowZeroQuantity
        bitSet[15] = requestField1
        bitSet[16] = requestField2
        bitSet[17] = requestField3
        bitSet[18] = noRequestQuantity
        bitSet[19] = quantityFromOrder
        bitSet[20] = singleChoiceOrder
        bitSet[21] = requiredDate1
        bitSet[22] = requiredDate2
        bitSet[23] = requiredField1
        bitSet[24] = requiredField2
        bitSet[25] = requiredField3
        bitSet[26] = banExpiredDate1
        bitSet[27] = banExpiredDate2
        bitSet[28] = requestExtraQuantity
        bitSet[29] = banEditQuantity
        bitSet[30] = banEditDocumentNumber
        bitSet[31] = withBatches
        bitSet[32] = isMarking
        bitSet[33] = allowDocumentExport
        bitSet[34] = labelPriceControl
        bitSet[35] = requestDate1ForWeightItem
        bitSet[37] = banFractQuantityForPieceItem
        bitSet[38] = selectOrdersForOperation
        bitSet[39] = voicePromoItem
        bitSet[45] = ignoreMainBarcode
        bitSet[40] = checkLotBalance
        bitSet[42] = allowNewLot
        bitSet[41] = allowDeleteLot
        bitSet[43] = hidePrice
        bitSet[44] = hideBalance
        bitSet[49] = allowCreateBox
        bitSet[47] = allowTrustAccept
        bitSet[48] = confirmOrderOverQuantity
        bitSet[50] = allowTeamWork
        bitSet[51] = banReturnableItem
        bitSet[52] = controlUnitLoad
        bitSet[53] = showBalanceDefectZone
        bitSet[54] = onlineLotValidate
        bitSet[55] = checkItemLotsCount
        // toLongArray() returns an empty array when no bit is set, and indexing [0] would throw.
        // The isEmpty check returns 0 in that case. All indices used are below 64, so when any bit
        // is set the array holds a single element, and bit 63 (if set) makes the result negative.
        if (!bitSet.isEmpty) return bitSet.toLongArray()[0]
        return 0
    }

    /**
     * Reads the current value of the field whose annotation carries this id. Boolean fields come
     * back boxed as Boolean, and TRUST_ACCEPT_PERCENT comes back as Double. A null id never
     * matches, because annotation attributes cannot be null, so it returns null. A failed read
     * also returns null, so callers cannot tell a missing id from an unreadable field.
     */
    fun getValueByID(id: IDS?): Any? {
        // declaredFields includes non-annotated members such as the companion reference. The
        // annotation check below filters them out. The JVM does not guarantee the order of this
        // array.
        val fields = VopPreferences::class.java.declaredFields
        for (field in fields) {
            val vp = field.getAnnotation(VopPreference::class.java)
            // The first matching field wins. If two fields ever carried the same id, which one is
            // returned would depend on reflection order.
            if (vp != null && vp.id == id) {
                try {
                    // Field.get on this instance; the value is read at call time, not cached.
                    return field[this]
                } catch (e: IllegalAccessException) {
                    return null
                }
            }
        }
        return null
    }

    companion object {

        /**
         * Returns the Field so callers can read or write it reflectively on any instance. Returns
         * null for a null or unmatched id. The scan repeats on every call, at a cost proportional
         * to the number of declared fields.
         */
        fun getFieldByID(id: IDS?): Field? {
            val fields = VopPreferences::class.java.declaredFields
            for (field in fields) {
                val vp = field.getAnnotation(VopPreference::class.java)
                if (vp != null && vp.id == id) {
                    return field
                }
            }
            return null
        }

        /**
         * Collects annotated fields of one group, in the order reflection lists them, not sorted
         * by the annotation's order. Returns a new mutable list on each call, empty if no field is
         * in the group.
         */
        fun getDeclaredFields(group: GROUPS): MutableList<Field> {
            val vopFields = mutableListOf<Field>()
            val fields = VopPreferences::class.java.declaredFields
            for (field in fields) {
                val vp = field.getAnnotation(VopPreference::class.java)
                // Enum constants are singletons, so identity comparison is equivalent to equals
                // here.
                if (vp != null && vp.group === group) {
                    vopFields.add(field)
                }
            }
            return vopFields
        }

        /**
         * Returns the display label for a preference id. Ids tied to date or extra-field aliases
         * return early with the alias substituted into the string. All others pick a resource id
         * that is resolved after the when. Because every constant is listed, the else branch is
         * reached only for a null id and yields "".
         */
        fun getPreferenceName(id: IDS?): String {
            // Labels are resolved through the application context, so they follow the app's
            // current locale rather than any activity's configuration.
            val context = App.getInstance()
            val strId: Int = when (id) {
                IDS.REQUEST_NPP -> R.string.FLG_VOP_NPP_REQUEST
                IDS.REQUEST_PRICE -> R.string.FLG_VOP_PRICE_REQUEST
                // The alias is read from the general preferences on each call, so renaming a date
                // or field alias changes these labels without restarting.
                IDS.REQUEST_DATE1 -> return context.getString(R.string.FLG_VOP_DATE1_REQUEST, Prefs.getInstance().general.aliasDate1())
                IDS.REQUEST_DATE1_FOR_WEIGHT_ITEM -> return context.getString(R.string.FLG_VOP_DATE1_REQUEST_FOR_WEIGHT, Prefs.getInstance().general.aliasDate1())
                IDS.REQUIRED_DATE1 -> return context.getString(R.string.FLG_VOP_DATE1_REQUIRED, Prefs.getInstance().general.aliasDate1())
                IDS.BAN_EXPIRED_DATE1 -> return context.getString(R.string.FLG_VOP_DISALLOW_DATE1_EXPIRED, Prefs.getInstance().general.aliasDate1())
                IDS.REQUEST_DATE2 -> return context.getString(R.string.FLG_VOP_DATE2_REQUEST, Prefs.getInstance().general.aliasDate2())
                IDS.REQUIRED_DATE2 -> return context.getString(R.string.FLG_VOP_DATE2_REQUIRED, Prefs.getInstance().general.aliasDate2())
                IDS.BAN_EXPIRED_DATE2 -> return context.getString(R.string.FLG_VOP_DISALLOW_DATE2_EXPIRED, Prefs.getInstance().general.aliasDate2())
                IDS.REQUEST_FIELD1 -> return context.getString(R.string.FLG_VOP_FIELD1_REQUEST, Prefs.getInstance().general.aliasField1())
                IDS.REQUIRED_FIELD1 -> return context.getString(R.string.FLG_VOP_FIELD1_REQUIRED, Prefs.getInstance().general.aliasField1())
                IDS.REQUEST_FIELD2 -> return context.getString(R.string.FLG_VOP_FIELD2_REQUEST, Prefs.getInstance().general.aliasField2())
                IDS.REQUIRED_FIELD2 -> return context.getString(R.string.FLG_VOP_FIELD2_REQUIRED, Prefs.getInstance().general.aliasField2())
                IDS.REQUEST_FIELD3 -> return context.getString(R.string.FLG_VOP_FIELD3_REQUEST, Prefs.getInstance().general.aliasField3())
                IDS.REQUIRED_FIELD3 -> return context.getString(R.string.FLG_VOP_FIELD3_REQUIRED, Prefs.getInstance().general.aliasField3())
                IDS.CONTROL_SUPPLIER_ASSORTMENT -> R.string.FLG_VOP_ASSORTMENT_CONTROL
                IDS.ALLOW_OUT_OF_ASSORTMENT -> R.string.FLG_VOP_ASSORTMENT_CONTROL_CONFIRM
                IDS.IS_ORDER -> R.string.FLG_VOP_ORDER
                IDS.ORDER_SINGLE_CHOICE -> R.string.FLG_VOP_ORDER_SINGLE_CHOICE
                IDS.SELECT_ORDERS_FOR_OPERATION -> R.string.FLG_VOP_SHOW_ONLY_MY_ORDERS
                IDS.NO_GROUP_ITEM_ORDER -> R.string.FLG_VOP_ORDER_HISTORY
                IDS.BAN_ITEM_OUTSIDE_ORDER -> R.string.FLG_VOP_ORDER_CONTROL
                IDS.ORDER_QUANTITY_CONTROL -> R.string.FLG_VOP_QUANT_CONTROL
                IDS.GROUP_ITEMS -> R.string.FLG_VOP_GROUP
                IDS.ORDER_QUANTITY -> R.string.FLG_VOP_ORDER_QUANTITY
                IDS.QUANTITY_FROM_CAPACITY -> R.string.FLG_VOP_QUANTITY_FROM_CAPACITY
                IDS.ZERO_QUANTITY_DEFAULT -> R.string.FLG_VOP_ZERO_QUANTITY_DEFAULT
                IDS.ALLOW_ZERO_QUANTITY -> R.string.FLG_VOP_ALLOW_ZERO_QUANTITY
                IDS.ALLOW_NEW_ITEM -> R.string.FLG_VOP_ALLOW_NEW_GOODS
                IDS.NOREQUEST_QUANTITY -> R.string.FLG_VOP_DISABLE_QUANTITY_REQUEST
                IDS.ONLINE_REQUEST_ITEMS -> R.string.FLG_VOP_ONLINE_GOODS_REQUEST
                IDS.REQUEST_EXTRA_QUANTITY -> R.string.FLG_VOP_EXTRA_QUANTITY_REQUEST
                IDS.BAN_EDIT_QUANTITY -> R.string.FLG_VOP_DISALLOW_QUANTITY_EDIT
                IDS.BAN_EDIT_DOCUMENT_NUMBER -> R.string.FLG_VOP_DISALLOW_DOCUMENT_NUMBER_EDIT
                IDS.WITH_BATCHES -> R.string.FLG_VOP_ENABLE_BATCH
                IDS.ALLOW_DOCUMENT_EXPORT -> R.string.FLG_VOP_ALLOW_DOCUMENT_EXPORT
                IDS.LABEL_PRICE_CONTROL -> R.string.FLG_VOP_LABEL_PRICE_CONTROL
                IDS.BAN_FRACT_QUANTITY_FOR_PIECE_ITEM -> R.string.FLG_VOP_DISALLOW_FRACTION_QUANTITY_FOR_PIECE
                IDS.HIDE_PRICE -> R.string.FLG_VOP_HIDE_PRICE
                IDS.HIDE_BALANCE -> R.string.FLG_VOP_HIDE_BALANCE
                IDS.IGNORE_MAIN_BARCODE -> R.string.FLG_VOP_IGNORE_MAIN_BARCODE
                IDS.VOICE_PROMO_ITEM -> R.string.FLG_VOP_VOICE_PROMO_ITEM
                IDS.FOR_INTERNET_STORE -> R.string.FLG_VOP_INTERNET_STORE
                IDS.USE_REPLACE_INTERNET_ORDER -> R.string.FLG_VOP_USE_REPLACE_INTERNET_ORDER
                IDS.IDENTIFY_GOODS_BY_LOT_SERIAL -> R.string.FLG_IDENTIFY_GOODS_BY_SERIAL_NUMBER
                IDS.IS_MARKING -> R.string.FLG_VOP_ENABLE_MARKING
                IDS.ALLOW_NEW_LOT -> R.string.FLG_VOP_MARKING_ALLOW_NEW_LOT
                IDS.ALLOW_DELETE_LOT -> R.string.FLG_VOP_MARKING_ALLOW_DELETE_LOT
                IDS.CHECK_LOT_BALANCE -> R.string.FLG_VOP_MARKING_CHECK_LOTS
                IDS.ALLOW_SCAN_LOT_FIRST -> R.string.FLG_VOP_ALLOW_SCAN_LOT_FIRST
                IDS.ALLOW_CREATE_BOX -> R.string.FLG_VOP_MARKING_ALLOW_CREATE_BOX
                IDS.ALLOW_ACCEPT_BOX -> R.string.FLG_VOP_MARKING_ALLOW_ACCEPT_BOX
                IDS.ALLOW_TRUST_ACCEPT -> R.string.FLG_VOP_ALLOW_TRUST_ACCEPT
                IDS.TRUST_ACCEPT_PERCENT -> R.string.FLG_VOP_TRUST_ACCEPT_PERCENT
                IDS.CONFIRM_ORDER_OVERQUANTITY -> R.string.FLG_VOP_CONFIRM_EXCESS_ORDER_QUANTITY
                IDS.ALLOW_TEAM_WORK -> R.string.FLG_VOP_ALLOW_TEAM_WORK
                IDS.BAN_RETURNABLE_ITEM -> R.string.FLG_VOP_BAN_RETURN_ITEM
                IDS.CONTROL_UNITLOAD -> R.string.FLG_VOP_CONTROL_LOAD_UNITS
                IDS.SHOW_BALANCE_DEFECT_ZONE -> R.string.FLG_VOP_SHOW_BALANCE_DEFECT_ZONE
                IDS.ONLINE_LOT_VALIDATE -> R.string.FLG_VOP_USE_LOT_VALIDATE_SERVICE
                IDS.CHECK_ITEM_LOTS_COUNT -> R.string.FLG_CHECK_LOTS_COUNT
                IDS.BAN_INVALID_LOT -> R.string.FLG_BAN_ADDING_INVALID_LOT
                IDS.BAN_UNLOAD_DOCUMENT_WITH_LOT_DIFF -> R.string.FLG_BAN_UNLOAD_DOCUMENT_WITH_LOT_COUNT_DIFF
                // These five labels are literal text, not resources, so they are not localized and
                // are returned even when no matching resource exists.
                IDS.GOODS_FIELD1_FOR_DOCUMENT -> return "Отображать поле1 товара"
                IDS.GOODS_FIELD2_FOR_DOCUMENT -> return "Отображать поле2 товара"
                IDS.GOODS_FIELD3_FOR_DOCUMENT -> return "Отображать поле3 товара"
                IDS.GOODS_FIELD4_FOR_DOCUMENT -> return "Отображать поле4 товара"
                IDS.GOODS_FIELD5_FOR_DOCUMENT -> return "Отображать поле5 товара"
                else -> return ""
            }
            // Reached only by the branches that produce a resource id. getString throws if that id
            // does not exist in the resources.
            return context.getString(strId)
        }
    }
}
