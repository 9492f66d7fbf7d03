/*
 * Keeps a locally stored currency list fresh and reports how old it is. downloadUpdateIfNecessary
 * checks the user's setting through PreferencesController and finds the file with getCurrencyXml.
 * If the file is missing or older than three hours, it starts DownloadFilesTask, which reads the
 * whole remote response off the UI thread. The task then writes it to the app's private files
 * directory under FILE_NAME and sets ConvertrApplication.isCurrencyUpdated. getLastUpdatedDateText
 * reads the same file's modification time to build a label. All paths use the latest application
 * Context stored by getInstance.
 */
package com.braroria.convertr.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.braroria.convertr.ConvertrApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadController {

	/** the instance of this Singleton. */
	private static DownloadController instance;
	/**
	 * Replaced on every getInstance call; it locates the files directory, and the task writes
	 * through it.
	 */
	private Context ctx;
	
	/** the local file name of the currency list. */
	public static final String FILE_NAME = "currencyplist.xml";

	/**
	 * This class should only be obtained through calling getInstance(Context). It holds the given Context's
	 * application Context, so no Activity is kept alive by it.
	 * 
	 * @param context
	 *            the Context of the Activity that is calling this method.
	 * @return The Singleton instance of this class.
	 */
	public static DownloadController getInstance(final Context context) {
		if (instance == null) {
			instance = new DownloadController(context.getApplicationContext());
		} else {
			// keep the most recent Context's application Context.
			instance.ctx = context.getApplicationContext();
		}
		return instance;
	}

	private DownloadController(final Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * If 1) the user has currency updates enabled and 2) the currency XML file either doesn't exist, or has not been
	 * updated in 3 hours, starts an AsyncTask to download the most recent file.
	 */
	public void downloadUpdateIfNecessary() {
		if (PreferencesController.getInstance(ctx).isCurrencyUpdatesEnabled()) {
			boolean needsUpdate = false;
			File currencyXml = getCurrencyXml();
			if (currencyXml == null) {
				needsUpdate = true;
			} else {
				long updatedTime = currencyXml.lastModified();
				long nowTime = new Date().getTime();
				// The difference is in milliseconds: a file written 4 hours ago gives 14400000,
				// which is above 10800000, so a download starts.
				if (nowTime - updatedTime > 10800000) {
					// it's been longer than 3 hours
					needsUpdate = true;
				}
			}

			if (needsUpdate) {
				// Each call that reaches here creates and starts a new task, whose doInBackground
				// runs on a background thread.
				new DownloadFilesTask().execute();
			}
		}
	}

	/**
	 * Attempts to retrieve the (local) XML file containing the currency data currently on the system. Essentially an
	 * equals check against each {@link File} stored in the Context's files directory and {@link #FILE_NAME}.
	 * 
	 * @return The XML file if it exists; null otherwise.
	 */
	public File getCurrencyXml() {
		File file = null;
		File[] fileList = ctx.getFilesDir().listFiles();
		// Linear scan by exact, case-sensitive name. It stops at the first match and leaves file
		// null when nothing matches.
		for (int i = 0; i < fileList.length; i++) {
			File f = fileList[i];
			if (f.getName().equals(FILE_NAME)) {
				file = f;
				break;
			}
		}
		return file;
	}

	/**
	 * Retrieves a String describing the LOCAL time that the currency plist was last downloaded. This returns one of
	 * "Updated: Never", "Updated: Today at h:mm a", "Updated: Yesterday at h:mm a", or "Updated: M/dd/yy at h:mm a".
	 * If the update was last made before yesterday, it prints the date as well as the time.
	 * 
	 * @return A String describing the time/date that the exchange rates were last updated.
	 */
	public String getLastUpdatedDateText() {
		String result;
		File currencyXml = getCurrencyXml();
		if (currencyXml == null) {
			result = "Updated: Never";
		} else {
			Calendar lastUpdate = Calendar.getInstance();
			lastUpdate.setTimeInMillis(currencyXml.lastModified());
			Calendar now = Calendar.getInstance();
			// Uses the default locale and time zone, which is why the printed time is local.
			SimpleDateFormat timePrinter = new SimpleDateFormat("h:mm a");
			String time = timePrinter.format(lastUpdate.getTime());
			// Two tests pick the date form: more than 48 hours elapsed, or a weekday gap above
			// one. The +7 keeps the gap non-negative across the week wrap. Example: now Monday,
			// last update Saturday 37 hours earlier, gives (2 - 7 + 7) % 7 = 2, so the date is
			// shown. Now Sunday 08:00 and last update Saturday 22:00 gives 1, which falls through
			// to "Yesterday".
			if (now.getTimeInMillis() - lastUpdate.getTimeInMillis() > 172800000
					|| (now.get(Calendar.DAY_OF_WEEK) - lastUpdate.get(Calendar.DAY_OF_WEEK) + 7) % 7 > 1) {
				// more than 2 days ago, or two calendar days back
				SimpleDateFormat datePrinter = new SimpleDateFormat("M/dd/yy");
				result = "Updated: " + datePrinter.format(lastUpdate.getTime()) + " at " + time;
			} else {
				// today or yesterday;
				if (now.get(Calendar.DAY_OF_WEEK) == lastUpdate.get(Calendar.DAY_OF_WEEK)) {
					// was today
					result = "Updated: Today at " + time;
				} else {
					// was yesterday
					result = "Updated: Yesterday at " + time;
				}
			}
		}
		return result;
	}

	/**
	 * (Asynchronous) task to download the latest currency exchange rates from the Internet.
	 */
	private class DownloadFilesTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Returns null in every case. Success or failure is seen only through the written file and
		 * ConvertrApplication.isCurrencyUpdated.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			URL url = null;
			try {
				url = new URL("http://downloads.example/currency/Currency.plist");
			} catch (MalformedURLException e) {
			}

			InputStream isr = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;

			try {
				// Any IOException from connecting, reading or writing jumps to the catch block.
				URLConnection ucon = url.openConnection();
				isr = ucon.getInputStream();
				bis = new BufferedInputStream(isr);

				// The buffer grows from an initial capacity of 10 as bytes arrive. The whole body
				// is held in memory first, so the existing file is only opened for overwrite after
				// the download has been read completely.
				ByteArrayBuffer baf = new ByteArrayBuffer(10);
				int current = 0;

				// read returns one byte as an int from 0 to 255, or -1 at the end of the stream.
				while ((current = bis.read()) != -1) {
					baf.append(current);
				}

				// MODE_PRIVATE replaces any existing file of this name, which is what
				// getCurrencyXml later finds.
				fos = ctx.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				fos.write(baf.toByteArray());

				// Reached only after the write call returned without an exception.
				ConvertrApplication.isCurrencyUpdated = true;

			} catch (IOException e) {
				// a file left part written is removed, so the bundled rates are used and the next check downloads again
				if (fos != null) {
					ctx.deleteFile(FILE_NAME);
				}
			} finally {
				// Closes every stream that was opened, on both success and failure; an exception
				// while closing is swallowed.
				try {
					if (isr != null) {
						isr.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}

			return null;
		}
	}
}
