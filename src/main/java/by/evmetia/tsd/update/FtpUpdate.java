/*
 * Checks an FTP server for a newer app build, downloads the APK, and uploads zipped files to the
 * same server. Each public action runs its own background task that connects with the server, user
 * and password from Prefs, enters the "android" directory and then a subdirectory, and moves one
 * file. All tasks share the single mFtpClient field. checkUpdate reads VERSIONCODE and VERSIONNAME
 * from a downloaded properties file and passes them to onUpdate, which can ask the user to
 * install; a positive answer calls getUpdate, whose success hands control to
 * MainActivity.onUpdate.
 */
package by.evmetia.tsd.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import by.brivenor.HtmlBuilder;
import by.brivenor.extentions.DateExtentions;
import by.brivenor.extentions.FileExtentions;
import by.evmetia.tsd.BuildConfig;
import by.evmetia.tsd.R;
import by.evmetia.tsd.global.Dirs;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.Zip;
import by.evmetia.tsd.global.helpers.Helpers;
import by.evmetia.tsd.ui.global.dialogs.TaskDialog;
import by.evmetia.tsd.ui.global.extentions.DialogExtentions;
import by.evmetia.tsd.ui.main.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpUpdate
{

	/**
	 * Every task reuses this one client: doInBackground connects it, and onPostExecute disconnects
	 * it if an early return left it connected.
	 */
	private FTPClient mFtpClient = new FTPClient();
	/**
	 * Must be an Activity, because onUpdate casts it to find the label, and a MainActivity for
	 * getUpdate to report success.
	 */
	private Context mContext;

	public FtpUpdate(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Bit 0 of flags hides the error dialog and the "latest version" alert, and with bit 0 set the
	 * install question is shown only if bit 1 is also set. Example: flags 0 shows every dialog,
	 * flags 1 only updates the label, flags 3 asks about a newer version but stays silent
	 * otherwise.
	 */
	private void onUpdate(long flags, boolean completed, String error, Object[] success)
	{
		// Hidden first so the label stays visible only when a newer version is found on this
		// check.
		TextView updateAvailable = ((Activity) mContext).findViewById(R.id.updateAvailable);
		updateAvailable.setVisibility(View.GONE);
		// Wraps the long so bit n of flags is b.get(n); flags 3 gives bits 0 and 1 set.
		BitSet b = BitSet.valueOf(new long[]
			{flags});

		if (!completed)
		{// ошибка
			if (!b.get(0))
			{
				DialogExtentions.error(mContext, R.string.check_update, error, null);
			}
		}
		else
		{// выполнено
			// код установленной версии
			if (((Long) success[0]) > BuildConfig.VERSION_CODE)
			{
				// Reached when success[0], the server's Long version code, exceeds the installed
				// VERSION_CODE; success[1] is the version name shown in the label.
				updateAvailable.setText(mContext.getResources().getString(R.string.update_available, success[1]));
				updateAvailable.setVisibility(View.VISIBLE);
				// Equivalent to "bit 0 clear or bit 1 set".
				if (!b.get(0) || (b.get(0) && b.get(1)))
				{
					// alertUpdate keeps a second question dialog from opening while one is
					// pending; both buttons clear it again.
					if (Prefs.getInstance().alertUpdate)
						return;
					Prefs.getInstance().alertUpdate = true;
					DialogExtentions.questionWhich(mContext, R.string.check_update,
						String.format(mContext.getString(R.string.update_question), success[1]), (d, i) ->
						{
							// Only the positive button starts the download.
							if (i == DialogInterface.BUTTON_POSITIVE)
							{
								Prefs.getInstance().alertUpdate = false;
								getUpdate();
							}
							else
								Prefs.getInstance().alertUpdate = false;
						});
				}
			}
			else if (!b.get(0))
				DialogExtentions.alert(mContext, R.string.check_update, R.string.update_latest);
		}
	}

	/**
	 * Runs the version check off the main thread; flags go unchanged to onUpdate.
	 */
	public void checkUpdate(long flags)
	{
		class MyTask extends AsyncTask<Void, Void, Boolean>
		{
			private String mErrorString = "";
			private long mFlags;
			/**
			 * These defaults stay in place unless both properties are read; onUpdate only sees
			 * them on success.
			 */
			private Long mVersionCode = 0L;
			private String mVersionName = "";

			MyTask(long flags)
			{
				super();
				mFlags = flags;
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... p)
			{
				try
				{
					// Same connect sequence as the other tasks: UTF-8 commands, 10 second connect
					// timeout, port 21 and passive mode.
					mFtpClient.setControlEncoding("UTF-8");
					mFtpClient.setConnectTimeout(10 * 1000);
					mFtpClient.connect(Prefs.getInstance().updateapp_server, FTP.DEFAULT_PORT);
					mFtpClient.enterLocalPassiveMode();
					// On a refused login the server's reply text becomes the error shown to the
					// user.
					if (!mFtpClient.login(Prefs.getInstance().updateapp_user, Prefs.getInstance().updateapp_pass))
					{
						mErrorString = mFtpClient.getReplyString();
						return false;
					}
					// The fixed "android" directory is entered first, then updateapp_dir only when
					// it is non-empty.
					if (!mFtpClient.changeWorkingDirectory("android"))
					{
						mErrorString = mFtpClient.getReplyString();
						return false;
					}
					if (!TextUtils.isEmpty(Prefs.getInstance().updateapp_dir))
					{
						if (!mFtpClient.changeWorkingDirectory(Prefs.getInstance().updateapp_dir))
						{
							mErrorString = mFtpClient.getReplyString();
							return false;
						}
					}
					String filename = mContext.getString(R.string.apk_ver_file);
					File downloadFile = new File(Dirs.getInstance().temp + filename);
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
					// ASCII mode because the version file is a text properties file.
					mFtpClient.setFileType(FTP.ASCII_FILE_TYPE);
					boolean success = mFtpClient.retrieveFile(filename, outputStream);
					if (!success)
					{
						// The stream is closed on both branches so the temp file is released
						// before it is read or left behind.
						outputStream.close();
						mErrorString = mFtpClient.getReplyString();
						return false;
					}
					else
					{
						outputStream.close();
						mFtpClient.logout();
						mFtpClient.disconnect();
						try
						{
							// The temp file is parsed once per key; the client is already logged
							// out and disconnected here.
							mVersionCode = Long.valueOf(getProperty("VERSIONCODE", Dirs.getInstance().temp
								+ filename));
							mVersionName = getProperty("VERSIONNAME", Dirs.getInstance().temp + filename);

						}
						catch (FileNotFoundException e)
						{
							mErrorString = e.getMessage();
							return false;
						}
					}
				}
				catch (IOException e)
				{
					mErrorString = e.getMessage();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Covers early returns that skipped disconnect; a failure while disconnecting is
				// ignored.
				if (mFtpClient.isConnected())
				{
					try
					{
						mFtpClient.disconnect();
					}
					catch (IOException f)
					{
					}
				}
				// The error path passes null for success; onUpdate reads success only when
				// completed is true.
				if (!result)
				{
					onUpdate(mFlags, result, mErrorString, null);
				}
				else
				{
					Object[] success =
						{
							mVersionCode, mVersionName
						};
					onUpdate(mFlags, result, null, success);
				}

				super.onPostExecute(result);
			}

		}

		new MyTask(flags).execute();
	}

	/**
	 * Loads the whole file as UTF-8 properties on every call and returns null when the key is
	 * absent; a missing file surfaces as FileNotFoundException.
	 */
	public String getProperty(String key, String filename) throws IOException
	{
		Properties properties = new Properties();
		try (FileInputStream fileInputStream = new FileInputStream(filename))
		{
			properties.load(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
		}
		return properties.getProperty(key);
	}

	/**
	 * Called from the positive answer in onUpdate; downloads the APK into the update directory.
	 */
	void getUpdate()
	{
		class MyTask extends TaskDialog
		{
			private String mErrorString = "";

			public MyTask(Context context)
			{
				super(context, "Загрузка обновления");
			}

			@Override
			protected void onPreExecute()
			{
				mDialog.setTitle("Загрузка обновления");
				replaceMessage("Идет загрузка обновления", true);
				// The progress dialog cannot be dismissed while the download runs.
				mDialog.setCancelable(false);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... p)
			{
				try
				{
					mFtpClient.setControlEncoding("UTF-8");
					mFtpClient.setConnectTimeout(10 * 1000);
					mFtpClient.connect(Prefs.getInstance().updateapp_server, FTP.DEFAULT_PORT);
					mFtpClient.enterLocalPassiveMode();
					if (!mFtpClient.login(Prefs.getInstance().updateapp_user, Prefs.getInstance().updateapp_pass))
					{
						mErrorString = mFtpClient.getReplyString();
						return false;
					}
					if (!mFtpClient.changeWorkingDirectory("android"))
					{
						mErrorString = mFtpClient.getReplyString();
						return false;
					}
					if (!TextUtils.isEmpty(Prefs.getInstance().updateapp_dir))
					{
						if (!mFtpClient.changeWorkingDirectory(Prefs.getInstance().updateapp_dir))
						{
							mErrorString = mFtpClient.getReplyString();
							return false;
						}
					}

					// Binary mode keeps the APK bytes unchanged; the file name comes from a string
					// resource.
					String filename = mContext.getString(R.string.apk_file);
					mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
					File downloadFile = new File(Dirs.getInstance().update + filename);
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
					boolean success = mFtpClient.retrieveFile(filename, outputStream);
					if (!success)
					{
						outputStream.close();
						mErrorString = mFtpClient.getReplyString();
						return false;
					}
					else
					{
						outputStream.close();
						mFtpClient.logout();
						mFtpClient.disconnect();
					}
				}
				catch (IOException e)
				{
					mErrorString = e.getMessage();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (mFtpClient.isConnected())
				{
					try
					{
						mFtpClient.disconnect();
					}
					catch (IOException f)
					{
					}
				}
				// Made cancelable again so the user can close the dialog after an error.
				mDialog.setCancelable(true);
				if (!result)
				{
					newMessageError(mErrorString);
				}
				else
				{
					// On success the dialog closes and MainActivity takes over the downloaded
					// file.
					mDialog.dismiss();
					((MainActivity) mContext).onUpdate();
				}

				super.onPostExecute(result);
			}

		}

		new MyTask(mContext).execute();
	}

	/**
	 * Zips the given files into one archive and uploads it to ftp_logs_dir under "android". mFiles
	 * needs at least one element, since files[0] names the archive.
	 */
	public void uploadFile(String[] mFiles)
	{
		class MyTask extends TaskDialog
		{
			private String errorString = "";
			private String[] files;

			public MyTask(Context context, String[] mFiles)
			{
				super(context, "Отправка файла");
				this.files = mFiles;
			}

			@Override
			protected void onPreExecute()
			{
				mDialog.setTitle("Отправка файла");
				mDialog.setCancelable(false);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... p)
			{
				try
				{
					newMessage("Подключение к FTP", true);
					mFtpClient.setControlEncoding("UTF-8");
					mFtpClient.setConnectTimeout(10 * 1000);
					mFtpClient.connect(Prefs.getInstance().updateapp_server, FTP.DEFAULT_PORT);
					mFtpClient.enterLocalPassiveMode();
					if (!mFtpClient.login(Prefs.getInstance().updateapp_user, Prefs.getInstance().updateapp_pass))
					{
						errorString = mFtpClient.getReplyString();
						return false;
					}
					if (!mFtpClient.changeWorkingDirectory("android"))
					{
						errorString = mFtpClient.getReplyString();
						return false;
					}
					// Unlike the download tasks, ftp_logs_dir is entered without an empty check,
					// so a failed change aborts the upload.
					if (!mFtpClient.changeWorkingDirectory(Prefs.getInstance().ftp_logs_dir))
					{
						errorString = mFtpClient.getReplyString();
						return false;
					}

					newMessage("Упаковка файлов", true);
					Zip zip = new Zip();
					// Example: files[0] "/logs/scan.txt" gives prefix "scan" and a temp archive
					// named DEVICEID_timestamp_scan.zip, where the timestamp has 14 digits.
					String prefix = FilenameUtils.getBaseName(files[0]);
					String filename = Dirs.getInstance().temp + Helpers.getInstance().deviceHelper.DEVICEID + "_"
						+ DateExtentions.toString(new Date(), "yyyyMMddHHmmss") + String.format("_%s.zip", prefix);
					zip.zip(files, filename);
					// Reports the compressed size of zipEntry in readable units under the packing
					// message.
					appendMessage(new HtmlBuilder("- " + new FileExtentions().readableByteCount(
						zip.zipEntry.getCompressedSize(), true)).small().color("#303F9F").italic().toString());

					// Only the bare file name is used as the remote name.
					String name = FilenameUtils.getName(filename);
					newMessage(new HtmlBuilder("Отправка файла")
						.newLine()
						.add(new HtmlBuilder(name).small().color("#303F9F").italic()).toString(), true);

					mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
					File uploadFile = new File(filename);
					InputStream inputStream = new BufferedInputStream(new FileInputStream(uploadFile));
					// On a failed store the reply text is kept before logout, since logout
					// replaces the client's last reply.
					boolean success = mFtpClient.storeFile(name, inputStream);
					if (!success)
					{
						inputStream.close();
						errorString = mFtpClient.getReplyString();
						mFtpClient.logout();
						mFtpClient.disconnect();
						return false;
					}
					else
					{
						inputStream.close();
						mFtpClient.logout();
						mFtpClient.disconnect();
					}
				}
				catch (IOException e)
				{
					errorString = e.getMessage();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (mFtpClient.isConnected())
				{
					try
					{
						mFtpClient.disconnect();
					}
					catch (IOException f)
					{
					}
				}
				mDialog.setCancelable(true);
				// Errors stay in the dialog; success replaces the message with the completed
				// string.
				if (!result)
				{
					newMessageError(errorString);
				}
				else
				{
					newMessage(R.string.completed);
				}

				super.onPostExecute(result);
			}

		}

		new MyTask(mContext, mFiles).execute();
	}

}
