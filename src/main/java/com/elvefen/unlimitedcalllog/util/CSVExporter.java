/*
 * Writes log entries as comma-separated rows. A header line comes first, then one row per non-null
 * entry: number, contact name, date as text and as milliseconds, duration, direction and type
 * names, and the original and source ids. Each field goes through escape before the separators are
 * added, and rows end in CRLF. Any exception is reported and gives a false result, and the writer
 * is closed in every case. A null file writes nothing and returns false.
 */
package com.elvefen.unlimitedcalllog.util;

import com.elvefen.unlimitedcalllog.data.LogInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

/**
 * Export Logs to a CSV file, with the same fields as XMLExporter
 *
 */
public final class CSVExporter {
	private static final String CSV_Separator = ",";
	private static final String CSV_NewLine = "\r\n";

	private static final String[] CSV_Header = { "Number", "Name", "Date", "DateLong", "Duration",
			"Direction", "Type", "OriginalId", "SourceId" };

	private static final String[] CSV_Direction = { "INCOMING", "OUTGOING", "MISSED", "REJECTED" };
	private static final String[] CSV_Type = { "PHONE", "VIDEOPHONE", "SMS", "MMS" };

	/**
	 * @param dstFile : Destination file, overwritten
	 * @param callLogInfos : Data Collection
	 * @return true only when the whole file was written
	 */
	public static boolean exportCallLog(File dstFile, Collection<LogInfo> callLogInfos) {
		boolean result = false;
		FileWriter fileWriter = null;

		try {
			if (dstFile != null) {
				// false opens the file for overwriting, so a shorter export leaves no old rows
				// behind.
				fileWriter = new FileWriter(dstFile, false);

				writeRow(fileWriter, CSV_Header);
				// A null collection still produces a file with only the header and returns true.
				if (callLogInfos != null) {
					for (LogInfo log : callLogInfos) {
						if (log != null) {
							writeRow(fileWriter, new String[] {
									log.mNumber,
									log.getContactName(),
									DateTimeUtil.getXMLDate(log.mDate),
									String.valueOf(log.mDate),
									String.valueOf(log.mDuration),
									getName(CSV_Direction, log.mDirection, LogInfo.LogDirection.MISSED),
									getName(CSV_Type, log.mType, LogInfo.LogType.PHONE),
									String.valueOf(log.mOrigId),
									String.valueOf(log.mSource) });
						}
					}
				}
				fileWriter.flush();
				// Set only after flush succeeds. A failure while closing in finally is reported
				// but leaves the result true.
				result = true;
			}
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		} finally {
			CloseableUtil.closeableClose(fileWriter);
		}

		return result;
	}

	private static void writeRow(Writer writer, String[] fields) throws IOException {
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				writer.write(CSV_Separator);
			}
			writer.write(escape(fields[i]));
		}
		writer.write(CSV_NewLine);
	}

	/**
	 * Quotes a field holding a separator, quote or line break; inner quotes are doubled.
	 */
	private static String escape(String field) {
		if (field == null) {
			return "";
		}
		if (field.contains(CSV_Separator) || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
			// For example, the field a"b,c is written as "a""b,c", so a reader sees one field with
			// one quote.
			return "\"" + field.replace("\"", "\"\"") + "\"";
		}
		return field;
	}

	/**
	 * Same names as XMLExporter; codes outside the table fall back to the default index.
	 */
	private static String getName(String[] names, int code, int defIndex) {
		// A code outside the table, such as a negative one, is written as the name at the default
		// index rather than failing the export.
		return (code >= 0 && code < names.length) ? names[code] : names[defIndex];
	}
}
