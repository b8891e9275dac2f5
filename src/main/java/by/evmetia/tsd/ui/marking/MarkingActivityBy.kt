/*
 * Runs the screen for one document detail line, where marking codes (lots) are scanned, accepted,
 * grouped into boxes and optionally checked online. Hardware scans arrive through the overridden
 * onScanner, and the options menu routes typed text and clipboard text into the same method.
 * onScanner resolves a code to lot info and checks it against the goods barcode and the document.
 * It then accepts an existing row, opens a box, creates a box, or appends a new row through
 * appendLot after validateLotOnline. The field parentLot is the shared navigation state:
 * updateLotList loads its children, updateDetail shows it in the header, and back() walks up from
 * it before leaving. hasChanges and isTrusted decide whether leaving writes the accepted count
 * into the detail quantity.
 */
package by.evmetia.tsd.ui.marking

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView

import androidx.appcompat.app.AlertDialog

import by.api.marking.a1.api.model.Lot
import by.api.marking.ez.api.model.ErrorResponse
import by.api.marking.ez.api.model.LotsRequest
import by.api.marking.ez.api.model.LotsResponse
import by.brivenor.extentions.DateExtentions
import by.lot.Lots
import by.evmetia.tsd.R
import by.evmetia.tsd.data.database.DB
import by.evmetia.tsd.data.database.dao.BaseDao
import by.evmetia.tsd.data.database.dao.DocumentDetailDao
import by.evmetia.tsd.data.database.dao.GoodsDao
import by.evmetia.tsd.data.database.dao.LotDao
import by.evmetia.tsd.data.database.dao.ScannedLotDao
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity
import by.evmetia.tsd.data.database.entity.DocumentEntity
import by.evmetia.tsd.data.database.entity.ScannedLotEntity
import by.evmetia.tsd.databinding.ActivityMarkingBinding
import by.evmetia.tsd.global.Prefs
import by.evmetia.tsd.global.ScannerData
import by.evmetia.tsd.global.Voices
import by.evmetia.tsd.global.interfaces.OnDotsMenuClickListener
import by.evmetia.tsd.marking.ez.LotsApi
import by.evmetia.tsd.ui.global.activities.BaseActivity
import by.evmetia.tsd.ui.global.extentions.DialogExtentions
import by.evmetia.tsd.ui.obmen.lsfusion.ItemInfoExecutor

import java.util.ArrayList
import java.util.stream.Collectors

import org.apache.commons.lang3.StringUtils

class MarkingActivityBy : BaseActivity() {

    /**
     * Rows shown at the current level: scanned lots of this detail whose parent is parentLot, or
     * top-level rows when parentLot is null. updateLotList replaces it on every refresh, and the
     * row menu uses positions as direct indexes into it.
     */
    private var data: MutableList<ScannedLotEntity>? = ArrayList()
    private lateinit var detailEntity: DocumentDetailEntity
    private lateinit var binding: ActivityMarkingBinding
    private lateinit var documentEntity: DocumentEntity
    /**
     * Set when a lot is accepted, reset, deleted or appended, or when a box is created; back()
     * writes the detail quantity only when this is true.
     */
    private var hasChanges: Boolean = false
    /**
     * Set by the accept-all action; once true, back() leaves without overwriting the detail
     * quantity.
     */
    private var isTrusted: Boolean = false
    private var adapter: LotAdapter? = null
    /**
     * While this question is showing, new scans are rejected with a warning beep.
     */
    private var questionDialog: AlertDialog? = null
    /**
     * The box currently opened, or null for the top level. It filters the list, fills the header,
     * and its idLot becomes the parent of new lots and boxes.
     */
    private var parentLot: ScannedLotEntity? = null
    /**
     * While this prompt is showing, the next scanned code is taken as a new box code instead of a
     * lot.
     */
    private var boxScanDialog: AlertDialog? = null
    /**
     * Blocks a second online validation while one request is pending. It is set before the request
     * and cleared in the response handler.
     */
    private var stopScanner: Boolean = false
    /**
     * The dialog showing an online validation result; a new scan presses its positive button,
     * confirming the pending lot before the next code is handled.
     */
    private var lotDialog: AlertDialog? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Registers an alert so that the next scan dismisses it, in the same way as the alerts created
     * in this class.
     */
    fun setAlertDialog(alertDialog: AlertDialog?) {
        this.alertDialog = alertDialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back goes through back(), so an opened box is left one level at a time before the screen
        // closes.
        back()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityMarkingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_marking)

        // The document comes from the shared Prefs singleton and must be set before this screen
        // opens, or the !! throws. A missing "idDetail" extra gives id 0.
        this.documentEntity = Prefs.getInstance().document!!
        val idDetail = intent.getLongExtra("idDetail", 0)
        detailEntity = DocumentDetailDao().getEntityById(idDetail)

        binding.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE)
        binding.buttonTrustAccept.visibility = View.GONE
        binding.buttonTrustAccept.setOnClickListener { onTrustAccept() }
        // The create-box button is shown only when the document's operation type allows box
        // creation. Its prompt is kept in boxScanDialog so onScanner knows the next code is a box.
        binding.buttonCreateBox.visibility = if (documentEntity.vop.preferences.allowCreateBox) View.VISIBLE else View.GONE
        binding.buttonCreateBox.setOnClickListener {
            boxScanDialog = DialogExtentions.dialogWithScanInvitation(
                this@MarkingActivityBy,
                "Сканируйте код короба",
                true
            )
        }

        binding.fabMenuBox.visibility = View.GONE

        // The header and count are filled before the list; updateLotList refreshes the count again
        // and sets the accept-all button.
        updateDetail()
        updateAcceptedCountText()

        updateLotList()

        // Tapping a box row opens it: it becomes parentLot and the list reloads with its children.
        // Tapping a plain lot does nothing.
        binding.listView.onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val entity = adapter?.getItem(position)
            if (entity?.aggregated == true) {
                this.parentLot = entity
                updateDetail()
                updateLotList()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.input_barcode, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Manual entry: the typed text goes through the same onScanner path as a hardware scan.
        if (id == R.id.action_input_barcode) {
            DialogExtentions.dialogWithInputText(
                this@MarkingActivityBy,
                null, null,
                R.string.enter_barcode,
            ) { dialog: DialogInterface?, text: String? ->
                onScanner(
                    ScannerData(text)
                )
            }
            return true
        } else if (id == R.id.action_text_from_clipboard) {
            // Clipboard input is used only when the primary clip is plain text and its first item
            // is not empty.
            val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            if (manager.hasPrimaryClip()) {
                val description = manager.primaryClipDescription
                val clip = manager.primaryClip
                if (clip != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    if (!TextUtils.isEmpty(clip.getItemAt(0).text.toString())) {
                        onScanner(
                            ScannerData(clip.getItemAt(0).text.toString())
                        )
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles input in a fixed order. Empty input is ignored, an open question rejects it, an open
     * alert is dismissed, a pending lot dialog is confirmed, and box mode creates a box. Any other
     * input is treated as a lot.
     */
    override fun onScanner(data: ScannerData?) {
        if (data == null || data.barcode.isEmpty()) return
        if (questionDialog?.isShowing == true) {
            Voices.getInstance().play(R.raw.beepwarning)
            return
        }
        alertDialog?.let {
            if (alertDialog?.isShowing == true) {
                alertDialog?.dismiss()
            }
        }

        lotDialog?.let {
            // Pressing the positive button stores the lot waiting for confirmation, so scanning
            // can go on without a tap.
            if (lotDialog?.isShowing == true) {
                lotDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            }
        }

        // Box mode: the code becomes a new box row under the current parentLot. On success the new
        // box is loaded back and opened, so the following scans go inside it.
        if (boxScanDialog?.isShowing == true) {
            boxScanDialog?.dismiss()
            val idLot = data.barcode
            if (!createBox(idLot)) return
            hasChanges = true
            parentLot = ScannedLotDao().getEntityByIdLot(idLot, null)
            updateDetail()
            updateLotList()
            return
        }

        // The raw code is parsed first. If parsing fails, the lot stored locally under this exact
        // code is used instead; with neither, the user is asked to scan marking codes. A parsed
        // lot without a GTIN takes the stored lot's GTIN when there is one.
        val incomeLot = data.barcode
        var lotInfo = Lots.parseLot(incomeLot)
        val lotEntity = LotDao().getEntityByIdLot(data.barcode)
        if (lotInfo == null) {
            lotInfo = lotEntity?.lotInfo()
            if (lotInfo == null) {
                alertDialog = DialogExtentions.alert(
                    this@MarkingActivityBy,
                    R.string.alert_need_to_scan_lots
                )
                return
            }
        } else {
            if (TextUtils.isEmpty(lotInfo.GTIN) && lotEntity != null) {
                if (!TextUtils.isEmpty(lotEntity.GTIN)) lotInfo.GTIN = lotEntity.GTIN
            }
        }

        // A known GTIN must match the detail goods' barcode according to
        // GoodsDao.checkBarcodeGtin, or a wrong-item alert stops the scan. Lots with no GTIN skip
        // this check.
        if (!StringUtils.isEmpty(lotInfo.GTIN)) {
            val validBarcode: Boolean =
                GoodsDao().checkBarcodeGtin(detailEntity.goodsEntity().barcode, lotInfo.GTIN)
            if (!validBarcode) {
                alertDialog =
                    DialogExtentions.alert(this@MarkingActivityBy, R.string.alert_lot_bad_sku)
                return
            }
        }

        // idLot must be non-null here. A lot already accepted in this document is rejected with an
        // alert.
        val idLot = lotInfo.idLot!!
        if (alertLotInDocument(this, idLot, documentEntity.id)) return

        // An existing row in this document moves the view to its parent. A box is opened rather
        // than accepted unless allowAcceptBox is set, and a plain lot is accepted. After the
        // refresh the list scrolls to the row, except when a box was just opened.
        val entity =
            ScannedLotDao().getEntityBy(documentEntity.id, idLot, null, null)
        if (entity != null) {
            parentLot = entity.parent()
            if (entity.aggregated) {
                if (!documentEntity.preferences().allowAcceptBox) {
                    parentLot = entity
                } else {
                    ScannedLotDao().accept(entity)
                    hasChanges = true
                }
            } else {
                ScannedLotDao().accept(entity)
                hasChanges = true
            }
            updateDetail()
            updateLotList()
            if (entity.aggregated && !documentEntity.preferences().allowAcceptBox) return
            scrollToLot(entity.id)
        } else {
            // Unknown codes are added only when the operation type allows new lots. A code stored
            // locally as a box is ignored without a message; any other code is appended under the
            // current box.
            if (documentEntity.vop.preferences.allowNewLot) {
                if (lotEntity?.aggregated == true) return
                appendLot(lotInfo, detailEntity, parentLot?.idLot)
            } else {
                alertDialog = DialogExtentions.alert(
                    this@MarkingActivityBy,
                    R.string.alert_adding_new_lot_is_not_allowed
                )
            }
        }
    }

    /**
     * Row menu handler. Delete and cancel ask for confirmation through questionDialog, info and
     * copy act at once, and other ids do nothing. An empty list makes every action a no-op.
     */
    private val mOnDotsMenuClickListener = OnDotsMenuClickListener { id, v, position ->
        if (data == null || data!!.isEmpty()) return@OnDotsMenuClickListener
        val list = data!!
        val entity = list[position]
        val title: Int
        val question: Int
        val listener: DialogExtentions.OnClickListener
        if (id == R.id.action_delete) {
            title = R.string.alert
            question = R.string.question_delete_mark
            // Delete resets the lot's acceptance, removes it from the shown list and deletes its
            // row; the view is redrawn without a reload.
            listener = DialogExtentions.OnClickListener { di: DialogInterface? ->
                ScannedLotDao().reset(entity)
                data!!.remove(entity)
                ScannedLotDao().delete(entity.id)
                updateAcceptedCountText()
                binding.listView.invalidateViews()
                hasChanges = true
            }
        } else if (id == R.id.action_cancel_lot) {
            title = R.string.alert
            question = R.string.question_cancel_lot
            // Cancel keeps the row and only resets its acceptance through ScannedLotDao.reset.
            listener = DialogExtentions.OnClickListener { di: DialogInterface? ->
                ScannedLotDao().reset(entity)
                updateAcceptedCountText()
                binding.listView.invalidateViews()
                hasChanges = true
            }
        } else if (id == R.id.action_lot_info) {
            // Info looks the lot up with the logged-in user's login, or an empty login when nobody
            // is logged in, and refreshes the header when done.
            val executor = ItemInfoExecutor()
            executor.execute(
                this@MarkingActivityBy,
                entity.idLot,
                Prefs.getInstance().online.loggedUser?.login ?: "",
                object : ItemInfoExecutor.Callback {
                    override fun call() {
                        updateDetail()
                    }
                })
            return@OnDotsMenuClickListener
        } else if (id == R.id.action_copy_lot) {
            val clipboard: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("lot code", entity.idLot)
            clipboard.setPrimaryClip(clip)
            return@OnDotsMenuClickListener
        } else {
            return@OnDotsMenuClickListener
        }
        // Only delete and cancel reach this line, because every other branch returns early, so
        // title, question and listener are always assigned.
        questionDialog = DialogExtentions.question(this, title, question, listener)
    }

    /**
     * Builds the new row as accepted, linked to idParent, the document and the detail, with the
     * barcode taken from the detail. The insert happens only inside the validation callback. If
     * the user declines, the check fails, or another validation is pending, nothing is stored.
     * Only the A1 path supplies a lot, so an expiration date is set only there. CONFLICT_IGNORE
     * leaves an existing row with the same key unchanged.
     */
    private fun appendLot(
        lotInfo: Lots.LotInfo,
        detailEntity: DocumentDetailEntity,
        idParent: String?
    ) {
        val entity = ScannedLotEntity()
        entity.idLot = lotInfo.idLot
        entity.idParent = idParent
        entity.idDocument = detailEntity.documentEntity().id
        entity.idDetail = detailEntity.id
        entity.GTIN = lotInfo.GTIN
        entity.barcode = detailEntity.barcode
        entity.serial = lotInfo.serial
        entity.accepted = true
        validateLotOnline(lotInfo, callback = { status: Int?, message: String?, lot: Lot? ->
            entity.lotStatus = status
            entity.lotStatusMessage = message
            if (lot != null && !TextUtils.isEmpty(lot.getExpirationDate()))
                entity.expirationDate =
                    DateExtentions.parseDate(
                        lot.getExpirationDate(),
                        DateExtentions.FORMAT_YYYY_MM_DD
                    )
            ScannedLotDao().insert(entity, SQLiteDatabase.CONFLICT_IGNORE)
            if (parentLot != null) validateTrustAcceptButton()
            hasChanges = true
            updateDetail()
            updateLotList()
        })
    }

    /**
     * Назад
     */
    private fun back() {
        // Any open database transaction is ended before the screen reacts to Back.
        binding.buttonTrustAccept.visibility = View.GONE
        if (DB.inTransaction()) DB.endTransaction()

        // While the opened box still has a row, Back moves to that box's parent and reloads the
        // list instead of leaving.
        val parentEntity = ScannedLotDao().getEntityByIdLot(parentLot?.idLot, null)
        if (parentEntity != null) {
            parentLot = parentEntity.parent()
            updateDetail()
            updateLotList()
            return
        } else if (hasChanges) {
            val docPrefs = documentEntity.preferences()
            val isTrustAccept = docPrefs.allowTrustAccept
            if (isTrustAccept && !isTrusted) {
                // In Santa mode with checkItemLotsCount, the accepted count must equal the detail
                // quantity. If it differs, a warning is shown and its confirm still leaves. In
                // both cases the quantity is not rewritten.
                if (Prefs.getInstance().isSanta()) {
                    if (documentEntity.vop.preferences.checkItemLotsCount) {
                        if (acceptedLotsCount() != detailEntity.quantity.toInt()) {
                            DialogExtentions.alert(
                                this@MarkingActivityBy,
                                R.string.warning,
                                R.string.alert_lot_count_disparity
                            ) { dialog: DialogInterface? -> super.onBackPressed() }
                            return
                        }
                        super.onBackPressed()
                        return
                    }
                }
                // Otherwise the quantity becomes the number of accepted plain lots; for example, 7
                // accepted lots give a quantity of 7.0.
                detailEntity.quantity = acceptedLotsCount().toDouble()
                DocumentDetailDao().update(
                    detailEntity,
                    detailEntity.id
                )
            }
        }
        super.onBackPressed()
    }

    /**
     * Создать короб
     */
    private fun createBox(barcode: String?): Boolean {
        // A code already known as a lot, or already scanned in this document, is refused with an
        // alert and false. Otherwise a box row is inserted with the goods GTIN, under the current
        // box if one is open, and true is returned.
        val lotEntity = LotDao().getEntityByIdLot(barcode)
        val scannedLotEntity = ScannedLotDao().getEntityBy(
            documentEntity.id, barcode, null, null
        )
        if (lotEntity != null || scannedLotEntity != null) {
            alertDialog = DialogExtentions.alert(
                this@MarkingActivityBy,
                R.string.warning,
                R.string.alert_mark_already_exists
            )
            return false
        } else {
            val boxEntity = ScannedLotEntity()
            boxEntity.idDocument = detailEntity.documentEntity().id
            boxEntity.idDetail = detailEntity.id
            boxEntity.idLot = barcode
            boxEntity.idParent = if (parentLot == null) null else parentLot!!.idLot
            boxEntity.aggregated = true
            boxEntity.GTIN = detailEntity.goodsEntity().GTIN
            boxEntity.barcode = detailEntity.barcode
            ScannedLotDao().insert(boxEntity, SQLiteDatabase.CONFLICT_IGNORE)
            return true
        }
    }

    /**
     * Нажатие на button_trustAccept - Принять все
     */
    private fun onTrustAccept() {
        // After confirmation, every plain row at the current level is accepted, and rows inside
        // nested boxes are left unchanged. isTrusted then stops back() from rewriting the
        // quantity. back() steps out of an open box or closes the screen.
        questionDialog = DialogExtentions.question(
            this@MarkingActivityBy, R.string.alert, R.string.question_accept_all_lots,
            DialogExtentions.OnClickListener { dialog: DialogInterface? ->
                if (data != null) {
                    val list = data!!.stream()
                        .filter { entity: ScannedLotEntity -> !entity.aggregated }
                        .collect(
                            Collectors.toList()
                        )
                    for (entity in list) {
                        ScannedLotDao().accept(entity)
                    }
                    hasChanges = true
                    isTrusted = true
                    updateDetail()
                    updateLotList()
                    back()
                }
            }
        )
    }

    /**
     * Обновить детали - шапка (наименование + штрихкод + короб + trust accept count)
     */
    private fun updateDetail() {
        // The box code and icon are shown only when the opened parentLot is a box.
        binding.icon.visibility = View.GONE
        binding.idLot.visibility = View.GONE
        val  lotEntity = parentLot
        if (lotEntity != null) {
            if (lotEntity.aggregated) {
                binding.icon.visibility = View.VISIBLE
                binding.idLot.visibility = View.VISIBLE
                binding.idLot.text = lotEntity.idLot
            }
        }

        binding.barcodeName.text = detailEntity.goodsEntity().name
        binding.barcode.text = detailEntity.goodsEntity().barcode
        binding.trustAcceptCountText.visibility = View.GONE
        binding.trustAcceptCount.visibility = View.GONE
        // The trust count appears only when the threshold from getTrustScanCount is above zero.
        val countTrust = getTrustScanCount(detailEntity)
        if (countTrust > 0) {
            binding.trustAcceptCountText.visibility = View.VISIBLE
            binding.trustAcceptCount.visibility = View.VISIBLE
            binding.trustAcceptCount.text = Math.ceil(countTrust).toInt().toString()
        }
    }

    /**
     * Обновить список кодов маркировки
     */
    private fun updateLotList() {
        // Rebuilds the query for rows of this detail whose idparent equals the opened box's code,
        // or IS NULL at the top level. A null result leaves the list without an adapter.
        adapter = null
        data?.clear()
        val where = BaseDao.SelectionBuilder()
        where.and("iddetail = ?", detailEntity.id)
        where.and(
            "idparent" + (if (parentLot == null) " IS NULL" else " = ?"),
            if (parentLot == null) null else parentLot!!.idLot
        )
        data = ScannedLotDao().getEntities(
            where.selection(), where.selectionArgs(), null, null, null
        )
        if (data != null) adapter = LotAdapter(this@MarkingActivityBy, data!!, mOnDotsMenuClickListener)
        binding.listView.adapter = adapter
        updateAcceptedCountText()
        validateTrustAcceptButton()
    }

    /**
     * Онлайн-проверка кода маркировки (EZ или A1).
     * Результат проверки передаётся в callback.
     */
    private fun validateLotOnline(
        lotInfo: Lots.LotInfo,
        callback: (status: Int?, message: String?, lot: Lot?) -> Unit
    ) {
        // If online checks are off for the operation type or this lot, or if neither the EZ nor
        // the A1 service is enabled, the callback runs at once with nulls, so the lot is stored
        // without a status.
        if (!documentEntity.vop.preferences.onlineLotValidate ||
            !lotInfo.onlineValidate
        ) {
            callback.invoke(null, null, null)
            return
        }
        val marking = Prefs.getInstance().marking
        val ezprefs = marking.ez
        val a1prefs = marking.a1
        if (!ezprefs.enabled && !a1prefs.enabled) {
            callback.invoke(null, null, null)
            return
        }
        // If a request is already pending, the method returns without calling the callback, so
        // that scan stores nothing.
        if (stopScanner) return
        stopScanner = true
        // EZ is used when both services are enabled. Only the first returned label is shown.
        if (ezprefs.enabled) {
            val lotApi = LotsApi(
                this@MarkingActivityBy,
                ezprefs.login,
                ezprefs.password
            )
            val lotsRequest = LotsRequest()
            lotsRequest.getLabels().add(lotInfo.idLot!!)
            lotApi.executeLotsInfo(lotsRequest) { response ->
                if (response is LotsResponse) {
                    val lot = response.getLabels()!![0]
                    lotDialog = DialogExtentions.dialogWithLotEz(
                        this@MarkingActivityBy,
                        detailEntity.goodsEntity(),
                        lot
                    ) { dialog: DialogInterface?, which: Boolean ->
                        if (documentEntity.vop.preferences.banInvalidLot && !which) return@dialogWithLotEz
                        var status: Int? = null
                        var message: String? = null
                        if (lot.getStatus() != null) {
                            status = lot.getStatus()!!.getCode()
                            message = lot.getStatus()!!.getMessage()
                        }
                        if (which) callback.invoke(status, message, null)
                    }
                } else if (response is ErrorResponse) {
                    alertDialog = DialogExtentions.alert(
                        this@MarkingActivityBy,
                        R.string.lot_validation,
                        response.toString(),
                        null
                    )
                }
                // The flag is cleared when the response arrives, before the user answers the
                // dialog.
                stopScanner = false
            }
        } else if (a1prefs.enabled) {
            var request = by.api.marking.a1.api.model.LotsRequest()
            request.getCodes().add(lotInfo.idLot!!)
            by.evmetia.tsd.marking.a1.LotsApi(
                this@MarkingActivityBy,
                a1prefs.login,
                a1prefs.password,
                a1prefs.UID,
                request
            ).execute { response ->
                if (response is by.api.marking.a1.api.model.LotsResponse) {
                    var statusCode: Int? = null
                    var statusMessage: String? = null
                    // The first returned code is used. An invalid code shows an error and stores
                    // nothing. A valid code opens a dialog, and confirming passes the status note
                    // as the message and the lot itself for its expiration date.
                    val lot = response.getCodes()!![0]
                    val valid = lot.getValid()!!
                    if (valid) {
                        lotDialog = DialogExtentions.dialogWithLotA1(
                            this@MarkingActivityBy,
                            detailEntity.goodsEntity(),
                            lot
                        ) { dialog, which ->
                            if (documentEntity.vop.preferences.banInvalidLot && !which) return@dialogWithLotA1
                            if (lot.getStatus() != null) {
                                statusCode = lot.getStatus()!!.getCode()
                                statusMessage = lot.getStatus()!!.getNote()
                            }
                            if (which) callback.invoke(statusCode, statusMessage, lot)
                        }
                    } else {
                        alertDialog = DialogExtentions.error(
                            this@MarkingActivityBy,
                            R.string.lot_validation,
                            "Марка не подтверждена!"
                        )
                    }
                } else if (response is by.api.marking.a1.api.model.ErrorResponse) {
                    alertDialog = DialogExtentions.alert(
                        this@MarkingActivityBy,
                        R.string.lot_validation,
                        response.toString(),
                        null
                    )
                }
                stopScanner = false
            }
        }
    }

    /**
     * Показать/скрыть кнопку принять всё
     */
    private fun validateTrustAcceptButton() {
        // Hidden when the current level has no plain lots. Otherwise it is shown once accepted
        // lots across the whole detail reach the threshold; for example, 40 ordered at 10 percent
        // gives 4, and 4 accepted lots show the button.
        binding.buttonTrustAccept.visibility = View.GONE
        if (data != null) {
            val countLots = data!!.stream().filter { entity: ScannedLotEntity -> !entity.aggregated }
                .count()
            if (countLots == 0L) return
        }
        val countTrust = getTrustScanCount(detailEntity)
        if (countTrust > 0) {
            if (acceptedLotsCount() >= countTrust) binding.buttonTrustAccept.visibility =
                View.VISIBLE
        }
    }

    /**
     * Counts accepted plain lots at every level of this detail, so lots inside boxes are included
     * and box rows are not. A null result counts as 0.
     */
    fun acceptedLotsCount(): Int {
        val scanned = ScannedLotDao().getEntitiesByIdDetail(
            detailEntity.id
        )
        val count: Long
        if (scanned != null) {
            count = scanned.stream()
                .filter { entity: ScannedLotEntity -> !entity.aggregated && entity.accepted }
                .count()
        } else count = 0
        return count.toInt()
    }

    fun updateAcceptedCountText() {
        binding.acceptedCount.text = acceptedLotsCount().toString()
    }

    fun scrollToLot(id: Long) {
        if (adapter != null) {
            // The adapter finds the list position from the row id.
            val position = adapter!!.getItemPosition(id)
            binding.listView.smoothScrollToPosition(position)
        }
    }

    companion object {

        /**
         * Процент проверенного
         */
        private fun getTrustAcceptPercent(detailEntity: DocumentDetailEntity): Double {
            // Returns 0 when the document does not allow trust accept. A positive percent on the
            // detail overrides the document's percent.
            val doc = detailEntity.documentEntity()
            if (doc.preferences().allowTrustAccept) {
                val percent = doc.preferences().trustAcceptPercent
                return if (detailEntity.trustAcceptPercent > 0) detailEntity.trustAcceptPercent else percent
            }
            return 0.0
        }

        /**
         * Количество проверенного
         */
        fun getTrustScanCount(detailEntity: DocumentDetailEntity): Double {
            // The base is the current quantity in Santa mode and the ordered quantity otherwise,
            // and the result rounds up. For example, 25 ordered at 10 percent gives 2.5, which
            // becomes 3. A zero percent returns 0, which hides the trust count and the accept-all
            // button.
            val percent = getTrustAcceptPercent(detailEntity)
            val quantityOrder = detailEntity.quantityOrder
            if (percent > 0) {
                val quantity = if (Prefs.getInstance().isSanta()) detailEntity.quantity else quantityOrder
                return Math.ceil(quantity / 100 * percent)
            }
            return 0.0
        }

        fun alertLotInDocument(context: Context, idLot: String, idDocument: Long): Boolean {
            // Only an accepted row in this document blocks the scan, so an existing unaccepted row
            // can still be accepted by scanning it.
            val entity = ScannedLotDao().getEntityByIdLot(idLot, idDocument)
            if (entity != null && entity.accepted) {
                DialogExtentions.alert(context, R.string.alert_lot_already_accepted)
                return true
            }
            return false
        }
    }
}
