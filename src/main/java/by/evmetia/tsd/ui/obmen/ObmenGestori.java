/*
 * Imports a master-data XML package into the local database and exports finished documents as XML
 * files for exchange. download runs a background dialog task that fetches base.zip and unpacks it.
 * That task then rebuilds the lookup tables and walks the DOM of tsd.xml, turning vop, good,
 * barcode, document and mark elements into entity rows. upload runs a second task that selects
 * closed documents and writes each one, with its goods and scanned mark tree, to its own XML file
 * in the temp directory; it then passes the file to uploadDocument and archives the document. Both
 * tasks report progress through newMessage/newMessageError and make the dialog cancelable again
 * when they finish.
 */
package by.evmetia.tsd.ui.obmen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import by.brivenor.extentions.DateExtentions;
import by.brivenor.extentions.FileExtentions;
import by.brivenor.extentions.NumberExtention;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.AnaDao;
import by.evmetia.tsd.data.database.dao.BaseDao;
import by.evmetia.tsd.data.database.dao.DocumentDao;
import by.evmetia.tsd.data.database.dao.GoodsDao;
import by.evmetia.tsd.data.database.dao.LotDao;
import by.evmetia.tsd.data.database.dao.OrderDao;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.dao.VanDao;
import by.evmetia.tsd.data.database.dao.VopDao;
import by.evmetia.tsd.data.database.entity.AnaEntity;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;
import by.evmetia.tsd.data.database.entity.DocumentEntity;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.data.database.entity.LotEntity;
import by.evmetia.tsd.data.database.entity.OrderDetailEntity;
import by.evmetia.tsd.data.database.entity.OrderEntity;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.data.database.entity.VanEntity;
import by.evmetia.tsd.data.database.entity.VopEntity;
import by.evmetia.tsd.global.Dirs;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.Zip;
import by.evmetia.tsd.ui.global.dialogs.TaskDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.SQLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ObmenGestori extends Obmen {

	public ObmenGestori(Context context) {
		super(context);
	}

	/**
	 * Returns true as soon as the background task is started, so the caller learns nothing about
	 * import success; the outcome is shown only in the task dialog. Returns false only when the
	 * base class check, called with a null Intent, fails.
	 */
	@Override
	public boolean download( final Intent data) {
		if (!super.download(null)) return false;

		class MyTask extends TaskDialog {
			public MyTask(Context context) {
				super(context, R.string.download_data);
			}

			@Override
			protected void onPreExecute() {
				mDialog.setTitle(R.string.download_data);
				mDialog.setCancelable(false);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				// One-element array used as an out parameter so downloadDatabase can hand back its
				// error text.
				String[] errorString = {""};
				newMessage(ObmenGestori.this.mContext.getString(R.string.file_copy) + " \"base.zip\"", true);

				if(!downloadDatabase(errorString)){
					newMessageError(errorString[0]);
					return false;
				}

				// downloadDatabase is expected to leave the archive in the temp directory; a
				// missing archive is reported separately from a download error.
				File baseZip = new File(Dirs.getInstance().temp + "base.zip");

				if (!baseZip.exists()) {
					newMessageError(R.string.file_not_found);
					return false;
				}

				newMessage(R.string.file_unpacking, true);

				try {
					Zip zip = new Zip();

					if (!zip.unZip(baseZip.getAbsolutePath(), Dirs.getInstance().temp, Dirs.getInstance().files)) {
						newMessageError(zip.errorString);
						return false;
					}

					// The archive must contain tsd.xml, which is expected in the temp directory
					// after unpacking.
					File mFile = new File(Dirs.getInstance().temp + "tsd.xml");

					if (!mFile.exists()) {
						newMessageError(ObmenGestori.this.mContext.getString(R.string.file_not_found) + ", " + mFile.getAbsolutePath());
						return false;
					}

					FileInputStream vFileInputStream = new FileInputStream(mFile);
					newMessage(R.string.import_data, true);

					// These five tables are emptied by drop-and-create before any parsing, so a
					// later parse failure leaves them empty or partly filled. The vop table is not
					// reset here: processVops resets it only when the file has a vops element.
					new VanDao().dropTable();
					new VanDao().createTable();
					new AnaDao().dropTable();
					new AnaDao().createTable();
					new GoodsDao().dropTable();
					new GoodsDao().createTable();
					new OrderDao().dropTable();
					new OrderDao().createTable();
					new LotDao().dropTable();
					new LotDao().createTable();

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setIgnoringComments(true);
					// The loops below skip non-element nodes themselves, so whitespace text
					// between tags is passed over regardless of this setting.
					factory.setIgnoringElementContentWhitespace(true);


					DocumentBuilder builder;
					Document doc;

					builder = factory.newDocumentBuilder();
					doc = builder.parse(vFileInputStream);

					// Only direct children of the root are dispatched, and sections are handled in
					// file order. processDocument looks up vops, so a vops section placed before
					// documents is what lets suppliers be attached.
					NodeList rootNodes = doc.getDocumentElement().getChildNodes();

					for (int i = 0; i < rootNodes.getLength(); i++) {
						Node node = rootNodes.item(i);

						if (node.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}

						Element element = (Element) node;

						// A separate if rather than part of the chain below; a tag name can match
						// only one of the three names anyway.
						if (element.getTagName().equalsIgnoreCase("vops")) {
							processVops(node);
						}

						if (element.getTagName().equalsIgnoreCase("goods")) {
							processGoods(node);
						} else if (element.getTagName().equalsIgnoreCase("documents")) {
							processDocuments(node);
						}
					}

				} catch (SAXException | ParserConfigurationException | IOException | SQLException e) {
					newMessageError(e.toString());
					return false;
				}

				newMessage(R.string.completed);

				return true;
			}

			/**
			 * Adds one order line for a DocGood element and then loads its marks. When cod_good is
			 * empty no line is added, but nested MarkGoods are still read and their lots get an
			 * empty sku.
			 */
			void processDocGood(Node node, OrderEntity order) {
				Element element = (Element) node;
				String sku = element.getAttribute("cod_good");

				if (!TextUtils.isEmpty(sku)) {

					// details() may return null for a new order, so the list is created here and
					// set back; the next DocGood then appends to the same list.
					List<OrderDetailEntity> details = order.details();

					if (details == null) {
						details = new ArrayList<>();
					}

					OrderDetailEntity detail = new OrderDetailEntity();

					detail.barcode = sku;
					detail.quantity = NumberExtention.parseDouble(element.getAttribute("Quantity"));
					detail.price = NumberExtention.parseDouble(element.getAttribute("Price"));
					detail.trustAcceptPercent = NumberExtention.parseDouble(element.getAttribute("TrustAcceptPercent"));
					// Assigns the array reference, so the detail and the order share one field
					// array; a later change through either is seen by both.
					detail.field = order.field;

					details.add(detail);

					order.setDetails(details);
				}

				NodeList rootNodes = element.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					Node node_ = rootNodes.item(i);

					if (node_.getNodeType() != Node.ELEMENT_NODE)
						continue;


					if (((Element) node_).getTagName().equalsIgnoreCase("MarkGoods")) {
						processDocMarkGoods(node_, order, sku);
					}
				}
			}


			/**
			 * Passes each DocGood child to processDocGood, accumulating lines on the same order.
			 */
			void processDocGoods(Node node, OrderEntity order) {
				Element element = (Element) node;

				NodeList rootNodes = element.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					Node node_ = rootNodes.item(i);

					if (node_.getNodeType() != Node.ELEMENT_NODE)
						continue;


					if (((Element) node_).getTagName().equalsIgnoreCase("DocGood")) {
						processDocGood(node_, order);
					}
				}
			}

			/**
			 * Inserts one lot row, then recurses into nested MarkGood children. A packaging
			 * hierarchy of any depth is therefore stored as flat rows, with the hierarchy kept in
			 * parent. The first argument is not read.
			 */
			void processDocMarkGood(Node node, Node node_, OrderEntity order, String sku) {
				Element element = (Element) node_;
				LotEntity lot = new LotEntity();

				lot.idLot = element.getAttribute("IdInstance");
				lot.parent = element.getAttribute("IdInstanceUp");

				// "0" in IdInstanceUp marks a top-level lot, which is stored with an empty parent.
				if (lot.parent.equals("0")) {
					lot.parent = "";
				}

				// Ties the lot to the order number; processGoodMark does not set this field.
				lot.numberOrder = order.number;
				lot.type = element.getAttribute("TypeInstanceCode");
				lot.sku = sku;
				lot.barcode = element.getAttribute("Barcode");
				lot.serial = element.getAttribute("Serial");
				lot.code = element.getAttribute("CodeMark");
				lot.capacity = NumberExtention.parseDouble(element.getAttribute("qInUpak"));

				new LotDao().insert(lot);

				NodeList rootNodes = element.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					Node node1_ = rootNodes.item(i);

					if (node1_.getNodeType() != Node.ELEMENT_NODE)
						continue;


					if (((Element) node1_).getTagName().equalsIgnoreCase("MarkGood")) {
						processDocMarkGood(node_, node1_, order, sku);
					}
				}
			}

			/**
			 * Entry point for the mark tree under a DocGood: only immediate MarkGood children
			 * start the recursion, and deeper ones are reached through processDocMarkGood.
			 */
			void processDocMarkGoods(Node node_, OrderEntity order, String sku) {
				Element element = (Element) node_;

				NodeList rootNodes = element.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					Node node_1 = rootNodes.item(i);

					if (node_1.getNodeType() != Node.ELEMENT_NODE)
						continue;


					if (((Element) node_1).getTagName().equalsIgnoreCase("MarkGood")) {
						processDocMarkGood(null, node_1, order, sku);
					}
				}
			}

			/**
			 * Builds one order from a document element. num_nakl and dt_nakl are kept both as
			 * order fields and in a JSON properties string that upload later reads back by key.
			 * The order is inserted only after all its lines are collected.
			 */
			void processDocument(Node node) {
				Element element = (Element) node;

				OrderEntity order = new OrderEntity();

				order.vops = element.getAttribute("TypeDoc");
				String num_nakl = element.getAttribute("num_nakl");
				order.number = num_nakl;
				String dt_nakl = element.getAttribute("dt_nakl");
				// dt_nakl is parsed with the dd.MM.yyyy pattern, and the raw string is also kept
				// in the properties below.
				order.date = DateExtentions.parseDate(dt_nakl, "dd.MM.yyyy");

				try {
					JSONObject props = new JSONObject();

					props.put("num_nakl", num_nakl);
					props.put("dt_nakl", dt_nakl);

					// If building the JSON fails, the error is only logged and the order is still
					// imported without properties.
					order.setProperties(props.toString());
				} catch (JSONException e) {
					ObmenGestori.this.logger.error(e.toString());
				}

				StringJoiner desc = new StringJoiner("<br>");

				// The description line is added only when there is an invoice number; with none,
				// field[1] becomes an empty string.
				if (!TextUtils.isEmpty(num_nakl)) {
					desc.add("Накл.: " + num_nakl + " от " + dt_nakl);
				}

				order.field[1] = desc.toString();

				// A supplier is attached only when both firm attributes exist and the order's vop
				// has van1. That vop must have been imported earlier in this file or kept from a
				// previous import.
				if (element.hasAttribute("cod_firm") && element.hasAttribute("name_firm")) {
					VopEntity vop = new VopDao().getVopByVop(order.vops);

					if (vop != null && !TextUtils.isEmpty(vop.idVan1)) {
						VanEntity van = new VanEntity();

						van.van = vop.idVan1;
						van.naim = "Контрагент";

						// A van row with the same key is inserted for every such document; repeats
						// are left to VanDao.insert.
						new VanDao().insert(van);

						AnaEntity ana = new AnaEntity();

						// The analytic key is the van code followed by cod_firm; for example van
						// "K" and cod_firm "12" give "K12".
						ana.ana = van.van + element.getAttribute("cod_firm");
						ana.naim = element.getAttribute("name_firm");

						new AnaDao().insert(ana);

						order.supplier = ana;
					}
				}

				NodeList rootNodes = element.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					Node node_ = rootNodes.item(i);

					if (node_.getNodeType() != Node.ELEMENT_NODE)
						continue;


					if (((Element) node_).getTagName().equalsIgnoreCase("DocGoods")) {
						processDocGoods(node_, order);
					}
				}

				// Inserted last, so the order is saved with its full details list and its
				// supplier.
				new OrderDao().insertOrder(order);
			}

			/**
			 * Reuses the parameter as the loop variable; only document children are handled.
			 */
			void processDocuments(Node node) {
				NodeList rootNodes = node.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					node = rootNodes.item(i);

					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if (((Element) node).getTagName().equalsIgnoreCase("document")) {
						processDocument(node);
					}
				}
			}

			/**
			 * Unlike the document path, getElementsByTagName returns every descendant MarkGood, so
			 * nested marks are collected in one flat pass. The parent link comes only from
			 * IdInstanceUp, and numberOrder is left unset.
			 */
			void processGoodMark(Node node_, String sku) {
				Element element = (Element) node_;

				NodeList rootNodes = element.getElementsByTagName("MarkGood");

				for (int i = 0; i < rootNodes.getLength(); i++) {
					Node node = rootNodes.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE) {

						element = (Element) node;

						LotEntity lot = new LotEntity();

						lot.idLot = element.getAttribute("IdInstance");
						lot.parent = element.getAttribute("IdInstanceUp");

						if (lot.parent.equals("0")) {
							lot.parent = "";
						}

						lot.type = element.getAttribute("TypeInstanceCode");
						lot.sku = sku;
						lot.barcode = element.getAttribute("Barcode");
						lot.serial = element.getAttribute("Serial");
						lot.code = element.getAttribute("CodeMark");
						lot.capacity = NumberExtention.parseDouble(element.getAttribute("qInUpak"));

						new LotDao().insert(lot);
					}
				}
			}

			/**
			 * Each good element yields one row keyed by its own code, plus one more row per
			 * barcode element, all inserted through the same dao.
			 */
			void processGoods(Node node) {
				NodeList rootNodes = node.getChildNodes();
				BaseDao<GoodsEntity> dao = new GoodsDao();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					node = rootNodes.item(i);

					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;

					Element element = (Element) node;

					if (!element.getTagName().equalsIgnoreCase("good"))
						continue;

					GoodsEntity good = new GoodsEntity();

					good.sku = element.getAttribute("cod_good");
					// The SKU doubles as the first barcode, so the base row can also be found by
					// barcode lookups.
					good.barcode = good.sku;
					good.naim = element.getAttribute("name_good").toUpperCase();
					good.unit = element.getAttribute("name_meas");
					good.quant = NumberExtention.parseDouble(element.getAttribute("Quant"));
					good.weight = element.getAttribute("Weight");

					BitSet flags;
					String markedBits = "0";
					String alcoBits = "0";

					if (element.hasAttribute("IsMarked")) markedBits = element.getAttribute("IsMarked");
					if (element.hasAttribute("IsAlcogol")) alcoBits = element.getAttribute("IsAlcogol");

					flags = BitSet.valueOf(new long[]{0});

					// bit 6: marked goods, bit 7: alcohol
					if (markedBits.equals("1") || alcoBits.equals("1")) {
						flags.set(6, true);

						if (alcoBits.equals("1")) {
							flags.set(7, true);
						}
					}

					// Stays 0 when no bit is set. The isEmpty check is needed because toLongArray
					// on an empty BitSet returns a zero-length array, and index 0 would throw.
					// Example: IsMarked="1" with IsAlcogol="0" gives 64; IsAlcogol="1" gives 64 +
					// 128 = 192.
					good.flags = 0;

					if (!flags.isEmpty())
						good.flags = flags.toLongArray()[0];

					// The base row counts as one unit; the barcode rows below replace capacity
					// with QuantInGood.
					good.capacity = 1;

					dao.insert(good);

					// Child elements: barcodes adds extra rows, and MarkGoods loads lots for this
					// SKU.
					NodeList rootNodes_ = node.getChildNodes();

					for (int i_ = 0; i_ < rootNodes_.getLength(); i_++) {
						Node node_ = rootNodes_.item(i_);

						if (node_.getNodeType() != Node.ELEMENT_NODE)
							continue;

						element = (Element) node_;

						if (element.getTagName().equalsIgnoreCase("barcodes")) {

							NodeList rootNodes1_ = node_.getChildNodes();

							for (int i1_ = 0; i1_ < rootNodes1_.getLength(); i1_++) {
								node_ = rootNodes1_.item(i1_);

								if (node_.getNodeType() != Node.ELEMENT_NODE)
									continue;

								element = (Element) node_;

								// The same entity is changed and inserted again for every barcode
								// element, so each barcode becomes its own row. Those rows share
								// sku, name, weight, quant and flags. Unit, capacity, price and
								// field[1] are re-read from each barcode element.
								good.barcode = element.getAttribute("bar_cod");
								good.unit = element.getAttribute("name_meas");
								good.capacity = NumberExtention.parseDouble(element.getAttribute("QuantInGood"));
								good.price = NumberExtention.parseDouble(element.getAttribute("Price"));

								good.field[1] = element.getAttribute("DopInfo");

								dao.insert(good);
							}

						} else if (element.getTagName().equalsIgnoreCase("MarkGoods")) {
							// Lots found under a good are tied to its sku only.
							processGoodMark(node_, good.sku);
						}
					}
				}
			}


			/**
			 * A bad vop element is logged and reported but does not stop the import; the loop
			 * continues with the next vop.
			 */
			void processVop(Node node) {
				try {
					Element element = (Element) node;
					VopEntity vop = new VopEntity();

					vop.vop = element.getAttribute("cod");
					vop.naim = element.getAttribute("name");

					if (element.hasAttribute("flags")) {
						// flags, van1, van2 and van3 are optional; absent ones keep the entity's
						// defaults.
						vop.flags = NumberExtention.parseLong(element.getAttribute("flags"));
					}

					if (element.hasAttribute("van1")) {
						vop.idVan1 = element.getAttribute("van1");
					}

					if (element.hasAttribute("van2")) {
						vop.idVan2 = element.getAttribute("van2");
					}

					if (element.hasAttribute("van3")) {
						vop.idVan3 = element.getAttribute("van3");
					}

					new VopDao().insert(vop);
				} catch (Exception e) {
					ObmenGestori.this.logger.error(e.toString());
					newMessageError(e.toString());
				}
			}

			/**
			 * The vop table is reset only here, so a file without a vops section leaves existing
			 * vops in place.
			 */
			void processVops(Node node) {
				new VopDao().dropTable();
				new VopDao().createTable();

				NodeList rootNodes = node.getChildNodes();

				for (int i = 0; i < rootNodes.getLength(); i++) {
					node = rootNodes.item(i);

					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if (((Element) node).getTagName().equalsIgnoreCase("vop")) {
						processVop(node);
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Re-enables cancelling once the task finishes, whatever the result.
				mDialog.setCancelable(true);
				super.onPostExecute(result);
			}
		}

		new MyTask(mContext).execute();

		return true;
	}


	/**
	 * Exports one document when an id is given, otherwise every closed document with processed=0.
	 * It returns immediately, and results appear only in the task dialog.
	 */
	@Override
	public void upload(final Long mIdDocument) {

		class MyTask extends TaskDialog {
			public MyTask(Context context) {
				super(context, R.string.upload_data);
			}

			@Override
			protected void onPreExecute() {
				mDialog.setTitle(R.string.upload_data);
				mDialog.setCancelable(false);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				newMessage(ObmenGestori.this.mContext.getString(R.string.upload_documents), true);

				// Upload needs the exchange directory from Prefs; a blank value stops the run
				// before any file is written.
				if (Prefs.getInstance().obmen_dir.trim().isEmpty()) {
					newMessageError(ObmenGestori.this.mContext.getString(R.string.exchange_directory_not_set));
					return false;
				}

				// Emptying temp first keeps files from earlier runs out of this exchange.
				new FileExtentions().cleanDirectoryRecursive(Dirs.getInstance().temp);

				String[] errorString = {""};

				String selection = "closed=1";
				int uploadedCount = 0;
				List<DocumentEntity> docs;

				// The selection becomes "closed=1 and _id=N" for a single document, or "closed=1
				// and processed=0" otherwise; results are ordered by dv.
				if (mIdDocument != null) {
					selection += String.format(" and _id=%d", mIdDocument);
				} else {
					selection += " and processed=0";
				}

				docs = new DocumentDao().getEntities(selection, null, null, null, "dv", null);

				if (docs != null) {
					for (DocumentEntity doc : docs) {

						// The order the document refers to supplies the invoice fields and ordered
						// quantities; it may be null, and every use below checks for that.
						OrderEntity order = new OrderDao().getEntityByNumber(doc.numberOrders);
						// File names follow doc_<yyMMddHHmmss>_<idVop>_<number>_<prefix>.xml.
						String name = String.format("doc_%s_%s_%s_%s.xml",
								DateExtentions.toString(doc.date, "yyMMddHHmmss"),
								doc.idVop,
								doc.number,
								getDocumentPrefix()
								);

						// Removes characters unusable in file names, spaces included; for example,
						// a number "A/7 B" becomes "A7B".
						name = name.replaceAll("[\\\\/:*?\"<>|+%!@ ]", "");

						String fullName = String.format("%s%s", Dirs.getInstance().temp, name);
						FileOutputStream vFileOutputStream;

						try {
							vFileOutputStream = new FileOutputStream(fullName);
							Writer vFileWriter = new BufferedWriter(new OutputStreamWriter(vFileOutputStream, StandardCharsets.UTF_8));
							XmlSerializer serializer = Xml.newSerializer();

							serializer.setOutput(vFileWriter);
							serializer.startDocument("utf-8", null);
							serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

							// Layout: DataBase holds a Goods section, then Documents containing
							// exactly one Document, whose DocGoods lists the lines.
							serializer.startTag(null, "DataBase");

							exportGoods(serializer, doc);

							serializer.startTag(null, "Documents");

							serializer.startTag(null, "Document");
							serializer.attribute(null, "TypeDoc", doc.idVop);

							if (order != null) {
								Object num_nakl = order.getProperty("num_nakl");

								if (num_nakl != null) {
									serializer.attribute(null, "num_nakl", num_nakl.toString());
								}

								Object dt_nakl = order.getProperty("dt_nakl");

								if (dt_nakl != null) {
									serializer.attribute(null, "dt_nakl", dt_nakl.toString());
								}
							}

							serializer.attribute(null, "comment", doc.comment);
							serializer.attribute(null, "amount", NumberExtention.format(doc.amount, 2));
							serializer.attribute(null, "num_doc", doc.number);
							serializer.attribute(null, "dt_doc", DateExtentions.toString(doc.date, "dd.MM.yyyy"));
							serializer.attribute(null, "QuantityValid", NumberExtention.formatTrimmed(doc.quantity, 3));
							// Status values come from getGestoriStatus, both on the document and
							// on each line.
							serializer.attribute(null, "Status", String.valueOf(doc.getGestoriStatus()));

							serializer.startTag(null, "DocGoods");

							List<DocumentDetailEntity> details = doc.details();

							if (details != null) {
								int index = 0;

								for (DocumentDetailEntity detail : details) {
									serializer.startTag(null, "DocGood");

									index++;
									// NnPos counts lines from 1 in details order.
									serializer.attribute(null, "NnPos", String.valueOf(index));
									serializer.attribute(null, "cod_good", detail.barcode);

									if (order != null) {
										// Quantity is the ordered quantity from the matching order
										// line and is written only when that line is found.
										// QuantityValid is the document's own quantity, and Amount
										// is price times that quantity; for example, price 2.5 and
										// quantity 4 give 10 before formatting.
										OrderDetailEntity orderDetail = order.getOrderDetailByBarcode(detail.barcode);

										if (orderDetail != null) {
											serializer.attribute(null, "Quantity", NumberExtention.formatTrimmed(orderDetail.quantity, 3));
										}
									}

									serializer.attribute(null, "Price", NumberExtention.formatTrimmed(detail.price, 2));
									serializer.attribute(null, "Amount", NumberExtention.formatTrimmed(detail.price * detail.quantity, 2));
									serializer.attribute(null, "QuantityValid", NumberExtention.formatTrimmed(detail.quantity, 3));
									serializer.attribute(null, "Status", String.valueOf(detail.getGestoriStatus()));

									GoodsEntity good = new GoodsDao().getEntityByBarcode(detail.barcode);

									if (good != null) {
										// Marks are written only for goods with bit 6 set, which
										// import sets for marked or alcohol goods.
										if (good.flagsBits.get(6)) {
											serializer.startTag(null, "MarkGoods");
											// A null idLot requests the top-level lots; exportMark
											// recurses for their children.
											exportMark(serializer, doc, detail, null);
											serializer.endTag(null, "MarkGoods");
										}
									}

									serializer.endTag(null, "DocGood");
								}
							}

							serializer.endTag(null, "DocGoods");

							serializer.endTag(null, "Document");
							serializer.endTag(null, "Documents");
							serializer.endTag(null, "DataBase");

							serializer.endDocument();
							serializer.flush();

							// Closing the BufferedWriter also closes the file stream, so the file
							// is complete before uploadDocument sends it.
							vFileWriter.close();

							// A failed upload ends the whole run with false. Documents already
							// uploaded stay archived, and the summary message is not shown.
							if (!uploadDocument(name, errorString)) {
								newMessageError(errorString[0]);
								return false;
							}

							// A document is archived only after its upload succeeded.
							new DocumentDao().archiveDocument(doc.id);

							uploadedCount++;

						} catch (IOException e) {
							newMessageError(e.toString());
							return false;
						}
					}
				}

				newMessage(String.format("Выгружено документов: %d", uploadedCount));
				newMessage("Завершено");

				return true;
			}

			/**
			 * Writes a Goods section with one Good for each line whose goods entity exists. Under
			 * Barcodes it lists the rows getBarcodesSku returns for that barcode. Nothing is
			 * written when details is null.
			 */
			void exportGoods(XmlSerializer serializer, DocumentEntity doc) {
				List<DocumentDetailEntity> details = doc.details();

				if (details == null) {
					return;
				}

				try {
					serializer.startTag(null, "Goods");

					for (DocumentDetailEntity detail : details) {
						GoodsEntity good = detail.goodsEntity();

						if (good == null) {
							continue;
						}

						serializer.startTag(null, "Good");
						serializer.attribute(null, "cod_good", good.barcode);
						serializer.attribute(null, "name_good", good.naim);
						serializer.attribute(null, "name_meas", good.unit);
						serializer.attribute(null, "Weight", good.weight);
						serializer.attribute(null, "IsMarked", good.flagsBits.get(6) ? "1" : "0");
						serializer.attribute(null, "IsAlcogol", good.flagsBits.get(7) ? "1" : "0");

						List<GoodsEntity> good2s = new GoodsDao().getBarcodesSku(good.barcode);

						if (good2s != null) {
							serializer.startTag(null, "Barcodes");

							for (GoodsEntity good2 : good2s) {
								// The good's own barcode is already written as cod_good, so it is
								// left out of the list.
								if (good2.barcode.equals(good.barcode)) {
									continue;
								}

								serializer.startTag(null, "Barcode");

								serializer.attribute(null, "bar_code", good2.barcode);
								serializer.attribute(null, "name_bar", good2.naim);
								serializer.attribute(null, "name_meas", good2.unit);
								serializer.attribute(null, "QuantInGood", NumberExtention.formatTrimmed(good2.capacity, 3));

								serializer.endTag(null, "Barcode");
							}

							serializer.endTag(null, "Barcodes");
						}

						serializer.endTag(null, "Good");
					}

					serializer.endTag(null, "Goods");
				} catch (IOException ignored) {
				}
			}

			/**
			 * Writes MarkGood elements for the scanned lots of one document line under the parent
			 * idLot (null for the top level). It recurses with each lot's id to nest that lot's
			 * children inside it.
			 */
			void exportMark(XmlSerializer serializer, DocumentEntity doc, DocumentDetailEntity detail, String idLot) {
				List<ScannedLotEntity> lots = new ScannedLotDao().getEntities(doc.id, detail.barcode, idLot, null);

				if (lots == null) {
					return;
				}

				for (ScannedLotEntity lot : lots) {

					try {

						serializer.startTag(null, "MarkGood");

						serializer.attribute(null, "IdInstance", lot.idLot);
						serializer.attribute(null, "TypeInstanceCode", lot.type);
						serializer.attribute(null, "Barcode", lot.barcode);
						serializer.attribute(null, "Serial", lot.serial);
						serializer.attribute(null, "qInUpak", String.valueOf(lot.capacity));
						serializer.attribute(null, "CodeMark", lot.code);
						serializer.attribute(null, "IdInstanceUp", lot.parent);
						serializer.attribute(null, "QuantityValid", NumberExtention.formatTrimmed(lot.acceptedCount, 3));
						serializer.attribute(null, "Status", String.valueOf(lot.getStatus()));

						// The recursive call comes before endTag, so child marks end up inside
						// their parent element.
						if (lot.childEntities() != null) {
							exportMark(serializer, doc, detail, lot.idLot);
						}

						serializer.endTag(null, "MarkGood");

					} catch (IOException e) {
						// On a write failure the remaining lots at this level are skipped, and the
						// caller continues.
						return;
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mDialog.setCancelable(true);
				// Refreshes the documents list so it reflects the documents archived by this run.
				updateDocumentsList();
				super.onPostExecute(result);
			}
		}

		new MyTask(mContext).execute();
	}
}
