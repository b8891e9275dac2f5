/*
 * Sends label data to a network printer over a raw TCP socket, and fills label templates with a
 * goods item's values. print runs a PrintExecutor: onPreExecute shows a loading dialog,
 * doInBackground opens a fresh socket through openConnection and writes the string, and
 * onPostExecute closes the socket, dismisses the dialog and reports the outcome. The socket, the
 * error text and the dialog are fields shared by these steps. printSku chains a template lookup
 * through AnaDao, placeholder substitution in skuTicket, and print without a listener.
 */
package by.evmetia.tsd;

import android.content.Context;
import android.text.TextUtils;

import by.brivenor.async.Executor;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.AnaDao;
import by.evmetia.tsd.data.database.entity.AnaEntity;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.global.Logger;
import by.evmetia.tsd.global.Preferences;
import by.evmetia.tsd.global.Result;
import by.evmetia.tsd.ui.global.dialogs.LoadingDialog;
import by.evmetia.tsd.ui.global.extentions.DialogExtentions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;

public class TCPPrinter extends Printer {

    /**
     * Null when no connection is open; openConnection sets it and closeConnection clears it.
     */
    private Socket socket = null;
    /**
     * Carries the failure message from doInBackground to onPostExecute.
     */
    private String errorString = "";

    private LoadingDialog dialog;

    private org.apache.log4j.Logger log = Logger.getLogger(getClass());

    public TCPPrinter(Context context) {
        super(context);
    }

    @Override
    public void closeConnection() {
        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Cleared even when close throws, since that IOException is ignored, so the next
        // openConnection starts from scratch.
        socket = null;
    }

    public Result openConnection() {

        closeConnection();

        try {
            InetAddress inetAddress = InetAddress.getByName(Preferences.printer.ipAddress);
            socket = new Socket();
            // Connects to port 9100 at the address from preferences with a 5000 ms timeout; an
            // unknown host, a refusal or a timeout ends in the catch and becomes a Result.Error.
            socket.connect(new InetSocketAddress(inetAddress, 9100), 5000);
        } catch (Exception e) {
            return new Result.Error(e.getMessage());
        }

        return new Result.Success();
    }

    @Override
    public void print(String printData, Printer.OnPrintListener listener) {

        class PrintExecutor extends Executor {

            String ticket;

            public PrintExecutor(Context context, String ticket) {
                this.ticket = ticket;
            }

            @Override
            protected Boolean doInBackground() {

                Result result = openConnection();

                if (!result.hasError()) {
                    try {
                        OutputStream out = socket.getOutputStream();
                        // The whole ticket goes out in one write, encoded with the platform
                        // default charset.
                        out.write(ticket.getBytes());
                    } catch (Exception e) {
                        errorString = e.getMessage();
                        return false;
                    }
                    return true;
                } else {
                    errorString = result.toString();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Runs after both success and failure, so the socket is released before the
                // outcome is reported.
                closeConnection();
                dialog.dismiss();

                // On failure the listener gets true with the message, or a warning dialog shows it
                // when there is no listener; on success a listener gets false and null.
                if (!aBoolean) {
                    if (listener != null) {
                        listener.onComplete(true, errorString);
                    } else {
                        DialogExtentions.error(context, R.string.warning, errorString, null);
                    }
                } else {
                    if (listener != null) listener.onComplete(false, null);
                }

                super.onPostExecute(aBoolean);
            }

            @Override
            protected void onPreExecute() {
                dialog = new LoadingDialog(context);
                dialog.setText(R.string.print);
                dialog.show();
                super.onPreExecute();
            }

        }

        new PrintExecutor(context, printData).execute();
    }

    @Override
    public void printSku(String printerTicketName, GoodsEntity entity, int quantity) {
        AnaEntity ticket = new AnaDao().getEntityByAna(printerTicketName);
        // A template name with no stored entry prints nothing and reports nothing.
        if (ticket == null) return;
        String printData = skuTicket(ticket.ticket, entity, quantity);
        print(printData, null);
    }

    @Override
    public String skuTicket(String ticket, GoodsEntity entity, int quantity) {

        ticket = ticket.replaceFirst("#EncodeWindows = Yes", "");
        ticket = ticket.replace("@33.4@", String.valueOf(quantity));
        ticket = ticket.replace("@labelQuantity@", String.valueOf(quantity));

        String barcode = "";
        // ticket_data holds one key|value pair per line, split at the first bar, so a value may
        // itself contain bars; lines without a bar are skipped.
        String[] traceStrings = TextUtils.split(entity.ticket_data, "\n");

        for (String s : traceStrings) {

            int pos = s.indexOf('|');

            if (pos > -1) {
                String key = s.substring(0, pos);
                String value = s.substring(pos + 1);
                // The key is matched as a regular expression; the value is taken literally.
                ticket = ticket.replaceAll(key, Matcher.quoteReplacement(value));
                // Compared case-insensitively; if several lines match, the last one supplies the
                // barcode.
                if (key.equalsIgnoreCase("@number@")) {
                    barcode = value;
                }
            }
        }

        // Example: lines @name@|Milk and @number@|481 turn @name@ into Milk and both @number@ and
        // @barcode@ into 481; with no @number@ line @barcode@ becomes empty.
        return ticket.replaceAll("@barcode@", Matcher.quoteReplacement(barcode));
    }

}
