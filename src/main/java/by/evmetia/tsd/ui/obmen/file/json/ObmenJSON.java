/*
 * Exchanges data through JSON files, with the work done by two Executor subclasses that each hold
 * a non-cancellable ProcessDialog open while they run. Download: downloadData starts an executor
 * that calls downloadDatabase, unzips base.zip in the temp directory, reads tsd.json (or
 * base.json), and for each known top-level key drops, recreates and refills the matching table
 * through Jackson. Unload: unloadDocument starts an executor that selects one document by id or
 * every closed one, copies each into Document/DocumentDetail objects, writes them as JSON files in
 * temp, uploads each file and then archives that document. Both stop at the first error and show
 * it in the dialog.
 */
package by.evmetia.tsd.ui.obmen.file.json;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import by.brivenor.async.Executor;
import by.brivenor.extentions.FileExtentions;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.dao.AnaDao;
import by.evmetia.tsd.data.database.dao.BaseDao;
import by.evmetia.tsd.data.database.dao.BatchDao;
import by.evmetia.tsd.data.database.dao.DocumentDao;
import by.evmetia.tsd.data.database.dao.GoodsDao;
import by.evmetia.tsd.data.database.dao.LotDao;
import by.evmetia.tsd.data.database.dao.OrderDao;
import by.evmetia.tsd.data.database.dao.OrderDetailDao;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.dao.VanDao;
import by.evmetia.tsd.data.database.dao.VopDao;
import by.evmetia.tsd.data.database.entity.AnaEntity;
import by.evmetia.tsd.data.database.entity.BatchEntity;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;
import by.evmetia.tsd.data.database.entity.DocumentEntity;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.data.database.entity.LotEntity;
import by.evmetia.tsd.data.database.entity.OrderDetailEntity;
import by.evmetia.tsd.data.database.entity.OrderEntity;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.data.database.entity.VanEntity;
import by.evmetia.tsd.data.database.entity.VopEntity;
import by.evmetia.tsd.global.App;
import by.evmetia.tsd.global.Dirs;
import by.evmetia.tsd.global.Logger;
import by.evmetia.tsd.global.Result;
import by.evmetia.tsd.ui.global.dialogs.ProcessDialog;
import by.evmetia.tsd.ui.obmen.Obmen;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two public entry points only start a background executor and return. The outcome of the work
 * reaches the user only through the executor's dialog.
 */
public class ObmenJSON extends Obmen {

    /**
     * Shared by both inner executors, which log through the enclosing instance's logger.
     */
    private org.apache.log4j.Logger logger = Logger.getLogger(this.getClass());

    public ObmenJSON(Context context) {
        super(context);
    }

    /**
     * Runs the import in doInBackground after onPreExecute has created the dialog. It returns
     * false at the first failing step: download, unzip, missing JSON file, a failed table import
     * or any exception.
     */
    @SuppressWarnings("unused")
    class DownloadDataExecutor extends Executor {
        /**
         * Created in onPreExecute and used throughout doInBackground, so onPreExecute must have
         * run before any message is posted.
         */
        private ProcessDialog processDialog;
        private Context context;

        public DownloadDataExecutor(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground() {
            File file = new File(Dirs.getInstance().temp + "base.zip");
            processDialog.newMessage(context.getString(R.string.download_file) + ": " + file.getName(), true);
            // A download error ends the task before anything is unpacked, so the existing tables
            // stay untouched.
            Result result = downloadDatabase();
            if (result.hasError()) {
                logger.info(result.toString());
                processDialog.newMessageError(result.toString());
                return false;
            }

            processDialog.newMessage(R.string.file_unpacking, true);
            result = unzip(file);
            if (result.hasError()) {
                logger.info(result.toString());
                processDialog.newMessageError(result.toString());
                return false;
            }

            // tsd.json is preferred and base.json is the fallback. The error text names only
            // tsd.json even though both names were tried.
            file = new File(Dirs.getInstance().temp + "tsd.json");
            if (!file.exists()) {
                file = new File(Dirs.getInstance().temp + "base.json");
                if (!file.exists()) {
                    String message = App.instance.getString(R.string.file_not_found) + ": tsd.json";
                    logger.info(message);
                    processDialog.newMessageError(message);
                    return false;
                }
            }

            try (FileInputStream stream = new FileInputStream(file)) {
                logger.info(App.instance.getString(R.string.import_data));
                processDialog.newMessage(R.string.import_data, true);
                // The whole file is read into one String and parsed as a single JSONObject whose
                // values must be arrays. getJSONArray throws for any other value, and that
                // exception ends in the catch below.
                String txt = IOUtils.toString(stream);
                JSONObject rootJSONObject = new JSONObject(txt);
                for (Iterator<String> iter = rootJSONObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    // Keys are matched case-insensitively. For example, "Goods" lowers to "goods"
                    // and is imported into the goods table.
                    String entityName = key.toLowerCase();
                    JSONArray rowJSONArray = rootJSONObject.getJSONArray(key);

                    // Starts as success so that a recognised key whose import returns no error
                    // passes the check below.
                    Result importResult = new Result.Success();
                    switch (entityName) {

                        // Автомобили
                        case "van":
                            importResult = importEntities(new VanDao(), rowJSONArray, VanEntity.class);
                            break;

                        // Пункты доставки
                        case "ana":
                            importResult = importEntities(new AnaDao(), rowJSONArray, AnaEntity.class);
                            break;

                        // Виды операций
                        case "vop":
                            importResult = importEntities(new VopDao(), rowJSONArray, VopEntity.class);
                            break;

                        // Товары
                        case "item":
                        // "item" and "goods" share one table. Because importEntities drops the
                        // table on every call, if both keys appear, the one read later replaces
                        // the rows of the earlier one. The same applies to "batches" and "batch".
                        case "goods":
                            importResult = importEntities(new GoodsDao(), rowJSONArray, GoodsEntity.class);
                            break;

                        // Партии
                        case "batches":
                            importResult = importEntities(new BatchDao(), rowJSONArray, BatchEntity.class);
                            break;

                        // Lot партии
                        case "lot":
                            importResult = importEntities(new LotDao(), rowJSONArray, LotEntity.class);
                            break;

                        // Заказы
                        case "order":
                        case "orders":
                            importResult = importEntities(new OrderDao(), rowJSONArray, OrderEntity.class);
                            break;

                        // Батчи
                        case "batch":
                            importResult = importEntities(new BatchDao(), rowJSONArray, BatchEntity.class);
                            break;

                        // Unknown keys are skipped by continue, bypassing the error check. They
                        // are neither imported nor treated as failures.
                        default:
                            continue;
                    }
                    // Stops at the first failing entity. Tables imported before it keep their new
                    // contents, and tables for keys not yet reached keep their old ones.
                    if (importResult.hasError()) {
                        processDialog.newMessageError(importResult.toString());
                        return false;
                    }
                }
            } catch (Exception exception) {
                logger.info(exception.getMessage());
                processDialog.newMessageError(exception.getMessage());
                return false;
            }
            processDialog.newMessage(R.string.completed);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is made closable only once the task has finished, whether it succeeded or
            // failed.
            processDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Builds and shows the dialog before the background work starts. setCancelable(false)
            // keeps it open until onPostExecute.
            processDialog = new ProcessDialog(context, R.string.download_data);
            processDialog.show();
            processDialog.setCancelable(false);
        }
    }

    /**
     * Maps both null and "" to the given default, since StringUtils.isEmpty is true for either.
     * Callers pass null, so an empty comment becomes null and is then left out of the JSON by
     * NON_NULL.
     */
    private String EmptyString(String value, String _default) {
        return StringUtils.isEmpty(value) ? _default : value;
    }

    /**
     * Удаление и повторное создание таблицы.
     */
    private <T> Result dropTable(BaseDao<T> dao) {
        // The result of dropping is ignored, so a table that does not exist yet is not an error.
        // Only a failure to recreate it is reported.
        dao.dropTable();

        DB.ExecResult execResult = dao.createTable();
        if (!execResult.result) {
            logger.info(execResult.errorMessage);
            return new Result.Error(execResult.errorMessage);
        }
        return new Result.Success();
    }

    /**
     * Использование Jackson ObjectMapper для преобразования JSONObject в Objects
     */
    private <T> Result importEntities(BaseDao<T> baseDao,
                                      JSONArray jsonArray,
                                      Class<T> entity) throws JSONException, IOException {
        // Every call starts from an empty, freshly created table. The array therefore replaces the
        // table's contents entirely, and an empty array leaves the table empty.
        Result result = dropTable(baseDao);
        if (result.hasError()) {
            return result;
        }

        // Each element is turned back into JSON text and read by Jackson into the entity class. A
        // mapping failure throws out of this method to the caller's catch.
        ObjectMapper objMapper = new ObjectMapper();
        for (int i = 0; i < jsonArray.length(); i++) {
            T dtoObject = objMapper.readValue(jsonArray.getJSONObject(i).toString(), entity);
            // Orders are inserted without a conflict mode so that the returned row id can be
            // passed with each detail to OrderDetailDao.update. This places the detail in its own
            // table tied to that order. The order-details table is not dropped in this method.
            if (baseDao instanceof OrderDao) {
                OrderEntity orderEntity = (OrderEntity) dtoObject;
                long id = baseDao.insert(dtoObject);
                for (OrderDetailEntity orderDetailEntity : orderEntity.details()) {
                    // Позицию заказа размещаем в своей таблице
                    OrderDetailDao orderDetailDao = new OrderDetailDao();
                    orderDetailDao.update(orderDetailEntity, id);
                }
            } else {
                // With CONFLICT_REPLACE, a row that clashes with a unique key replaces the stored
                // one. If the array holds two rows with the same key, the later row is the one
                // kept.
                baseDao.insert(dtoObject, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        // This is the success result from dropTable. Reaching this point means every element was
        // inserted without an exception.
        return result;
    }

    @Override
    public boolean downloadData(Intent data) {
        // Returns true as soon as the executor is started, before the download runs. Failures
        // appear only in the dialog.
        super.downloadData(data);

        new DownloadDataExecutor(context).execute();
        return true;
    }

    /**
     * Exports either one document or all closed documents. Each one is written to its own JSON
     * file, uploaded, and archived only after its upload succeeds.
     */
    @SuppressWarnings("unused")
    class UnloadDocumentExecutor extends Executor {
        private ProcessDialog processDialog;
        private Context context;
        /**
         * A null value selects every document with closed = 1 instead of a single id.
         */
        private Long idDocument;

        public UnloadDocumentExecutor(Context context, Long idDocument) {
            this.context = context;
            this.idDocument = idDocument;
        }

        @Override
        protected Boolean doInBackground() {

            try {
                logger.info(App.instance.getString(R.string.unload_documents));
                processDialog.newMessage(R.string.unload_documents, true);

                // Any error from checkDir stops the task before the temp directory is cleaned.
                Result result = checkDir(false);
                if (result.hasError()) {
                    logger.info(result.toString());
                    processDialog.newMessageError(result.toString());
                    return false;
                }

                // Очистка каталога для обмена
                new FileExtentions().cleanDirectoryRecursive(Dirs.getInstance().temp);

                // Построение условий для запроса.
                BaseDao.SelectionBuilder selectionBuilder = new BaseDao.SelectionBuilder();
                // With an id, the document is chosen regardless of its closed flag. Without one,
                // only closed documents are exported, ordered by dok._id.
                if (idDocument != null) {
                    selectionBuilder.and("dok._id = ?", idDocument);
                } else {
                    selectionBuilder.and("dok.closed = ?", 1);
                }

                // Получение списка документов для выгрузки.
                DocumentDao documentDao = new DocumentDao();
                List<DocumentEntity> documentEntities = documentDao.getEntities(selectionBuilder.selection(),
                        selectionBuilder.selectionArgs(),
                        null,
                        null,
                        "dok._id",
                        null);

                // Only null counts as "not found". An empty list skips the loop and ends with the
                // completed message.
                if (documentEntities == null) {
                    logger.info(context.getString(R.string.documents_not_found));
                    processDialog.newMessageError(R.string.documents_not_found);
                    return false;
                }

                // Преобразование набора Entities в набор DTO.
                for (DocumentEntity documentEntity : documentEntities) {

                    // Only the fields copied here reach the file. Empty strings become null and
                    // are omitted from the output.
                    Document document = new Document();
                    document.date = documentEntity.date;
                    document.number = documentEntity.number;
                    document.idVop = EmptyString(documentEntity.idVop, null);
                    // Slots 1 to 3 of ana are read, so the array must have at least four elements.
                    // Null slots leave the matching idAna field null and out of the JSON.
                    if (documentEntity.ana[1] != null) {
                        document.idAna1 = EmptyString(documentEntity.ana[1].idAna, null);
                    }
                    if (documentEntity.ana[2] != null) {
                        document.idAna2 = EmptyString(documentEntity.ana[2].idAna, null);
                    }
                    if (documentEntity.ana[3] != null) {
                        document.idAna3 = EmptyString(documentEntity.ana[3].idAna, null);
                    }
                    document.comment = EmptyString(documentEntity.comment, null);
                    document.numberOrders = EmptyString(documentEntity.numberOrders, null);
                    // Without details, document.details stays null and the "details" key is
                    // omitted entirely.
                    if (documentEntity.details() != null) {
                        document.details = new LinkedList<>();
                        for (DocumentDetailEntity documentDetailEntity : documentEntity.details()) {
                            DocumentDetail documentDetail = new DocumentDetail();

                            documentDetail.date = documentDetailEntity.date;
                            documentDetail.barcode = documentDetailEntity.barcode;
                            documentDetail.batch = EmptyString(documentDetailEntity.batch, null);
                            documentDetail.quantity = documentDetailEntity.quantity;
                            documentDetail.extraQuantity = documentDetailEntity.extraQuantity;
                            documentDetail.price = documentDetailEntity.price;
                            documentDetail.npp = documentDetailEntity.npp;
                            documentDetail.comment = EmptyString(documentDetailEntity.comment, null);
                            documentDetail.image = EmptyString(documentDetailEntity.image, null);
                            documentDetail.date1 = documentDetailEntity.date1;
                            documentDetail.date2 = documentDetailEntity.date2;
                            // Uses indexes 1 to 3 of the field array, so that array also needs at
                            // least four elements.
                            documentDetail.field1 = EmptyString(documentDetailEntity.field[1], null);
                            documentDetail.field2 = EmptyString(documentDetailEntity.field[2], null);
                            documentDetail.field3 = EmptyString(documentDetailEntity.field[3], null);
                            documentDetail.idAna1 = EmptyString(documentDetailEntity.idAna1, null);
                            documentDetail.idAna2 = EmptyString(documentDetailEntity.idAna2, null);
                            // Stays null, and so absent from the JSON, unless the scanned-lot
                            // query returns a collection. An empty collection yields an empty
                            // list, which NON_NULL still writes as [].
                            documentDetail.lots = null;

                            Collection<ScannedLotEntity> scannedLotEntities =
                                    new ScannedLotDao().getEntitiesByIdDetail(documentDetailEntity.id);
                            if (scannedLotEntities != null) {
                                documentDetail.lots = scannedLotEntities.stream()
                                        .map(scannedLotEntity ->
                                                scannedLotEntity.idLot).collect(Collectors.toList());
                            }

                            document.details.add(documentDetail);
                        }
                    }

                    // A new mapper is built per document, with indented output.
                    ObjectMapper objectMapper = new ObjectMapper()
                            .enable(SerializationFeature.INDENT_OUTPUT);

                    // Дата в нужном формате
                    objectMapper.setDateFormat(new SimpleDateFormat("dd-MM-yyyy HH:mm"));
                    // Не выгружаем значения равные null
                    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    // Document and DocumentDetail expose public fields, so Jackson writes them
                    // under their own field names.
                    String json = objectMapper.writeValueAsString(document);

                    // The name comes from documentFileName plus ".json". With append set to false,
                    // an existing file of the same name is overwritten.
                    String fileName = documentFileName(document.date, document.idVop, document.number) + ".json";
                    FileOutputStream outputStream = new FileOutputStream(Dirs.getInstance().temp + fileName, false);
                    // getBytes() encodes with the platform default charset.
                    outputStream.write(json.getBytes());
                    outputStream.close();

                    // Each file is uploaded right after it is written, and the document is
                    // archived only after a successful upload. If an upload fails, the task stops,
                    // that document and all later ones stay unarchived, and the documents already
                    // archived stay that way.
                    result = uploadDocument(fileName);
                    if (result.hasError()) {
                        logger.info(result.toString());
                        processDialog.newMessageError(result.toString());
                        return false;
                    }

                    // Архивация документа
                    new DocumentDao().archiveDocument(documentEntity.id);
                }

            } catch (Exception exception) {
                logger.info(exception.getMessage());
                processDialog.newMessageError(exception.getMessage());
                return false;
            }

            // Reached only when every selected document has been uploaded and archived.
            logger.info(context.getString(R.string.completed));
            processDialog.newMessage(R.string.completed);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Lets the user close the dialog once the export has ended.
            processDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog must exist before doInBackground posts messages to it. It cannot be
            // cancelled while work is running.
            processDialog = new ProcessDialog(context, R.string.unload_data);
            processDialog.show();
            processDialog.setCancelable(false);
        }
    }

    /**
     * The export shape of a document. The three ana slots are flattened into idAna1 to idAna3, and
     * details holds the exported lines.
     */
    @SuppressWarnings("unused")
    class Document {
        public Date date;
        public String number;
        public String comment;
        public String idVop;
        public String idAna1;
        public String idAna2;
        public String idAna3;
        public String numberOrders;
        public List<DocumentDetail> details;
    }

    /**
     * The export shape of one document line. lots holds the idLot values of the lots scanned for
     * that line.
     */
    @SuppressWarnings("unused")
    class DocumentDetail {
        public Date date;
        public String barcode;
        public String batch;
        public Double quantity;
        public Double extraQuantity;
        public Double price;
        public String comment;
        public Integer npp;
        public String image;
        public Date date1;
        public Date date2;
        public String field1;
        public String field2;
        public String field3;
        public String idAna1;
        public String idAna2;
        public List<String> lots;
    }

    @Override
    public void unloadDocument(Long idDocument) {
        // Starts the export for the given id, or for all closed documents when the id is null, and
        // returns without waiting for it to finish.
        super.unloadDocument(idDocument);

        new UnloadDocumentExecutor(context, idDocument).execute();
    }
}
