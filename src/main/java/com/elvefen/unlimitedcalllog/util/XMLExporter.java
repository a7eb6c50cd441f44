/*
 * Writes a collection of LogInfo records to an XML file. exportCallLog opens the destination and
 * overwrites it, then hands the writer to XMLFromCallsLog. XMLFromCallsLog emits a Logs root
 * carrying the export time and item count, and calls writeXMLCallLog once per record to emit an
 * Item element whose attributes hold the record's fields. Numeric direction and type codes are
 * mapped to fixed uppercase names. Failures are passed to ExceptionHandling and surface to callers
 * only as a false return.
 */
package com.elvefen.unlimitedcalllog.util;

import android.util.Xml;

import com.elvefen.unlimitedcalllog.data.LogInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.xmlpull.v1.XmlSerializer;

/**
 * Export Logs to an XML file
 *
 */
public final class XMLExporter {
    // Xml Consts
    private static String XML_Namespace = "";
    /**
     * Declared in the XML header written by startDocument.
     */
    private static String XML_Encoding = "UTF-8";
    
    /**
     * Element and attribute names used in the output. "Date" is used both for the root's export
     * time and for each item's own date.
     */
    private static String XML_CallLog_Root = "Logs";
    private static String XML_CallLog_DateCreate = "Date";
    private static String XML_CallLog_ItemCount = "ItemCount";
    private static String XML_CallLog_Item = "Item";
    private static String XML_CallLog_Number = "Number";
    private static String XML_CallLog_Name = "Name";
    private static String XML_CallLog_Date = "Date";
    private static String XML_CallLog_DateLong = "DateLong";
    private static String XML_CallLog_Duration = "Duration";
    private static String XML_CallLog_Direction = "Direction";
    private static String XML_CallLog_Type = "Type";
    private static String XML_CallLog_OrigId = "OriginalId";
    private static String XML_CallLog_SourceId = "SourceId";
    
    /**
     * Direction names. Any code outside the four known ones is written as MISSED.
     */
    private static String XML_Direction_Incoming = "INCOMING";
    private static String XML_Direction_Outgoing = "OUTGOING";
    private static String XML_Direction_Missed = "MISSED";
    private static String XML_Direction_Rejected = "REJECTED";
    
    /**
     * Type names. Any unknown code is written as PHONE.
     */
    private static String XML_Type_Phone = "PHONE";
    private static String XML_Type_VideoPhone = "VIDEOPHONE";
    private static String XML_Type_Sms = "SMS";
    private static String XML_Type_Mms = "MMS";

    /**
     * @param dstFile : Destination file, overwritten
     * @param callLogInfos : Data Collection
     */
    public static boolean exportCallLog(File dstFile, Collection<LogInfo> callLogInfos) {
        // Stays false unless a file was given and the whole document was serialized.
        boolean result = false;
        FileWriter fileWritter = null;

        try {
            if (dstFile != null){
                // The false flag truncates an existing file instead of appending to it.
                fileWritter = new FileWriter(dstFile, false);
                // Flushes only after a complete document. On failure nothing further is written
                // before the close.
                if ( XMLFromCallsLog(fileWritter, callLogInfos) ) {
                    fileWritter.flush();
                    result = true;
                } 
            }
        } catch ( Exception e ) {
            ExceptionHandling.handleException(e);
        } finally {
            // Runs on every path, including when dstFile was null or the writer could not be
            // created.
            CloseableUtil.closeableClose(fileWritter);
        }

        return result;
    }

    /**
     * Returns true only when the root element and document have been closed. A null writer returns
     * false without writing anything.
     */
    private static boolean XMLFromCallsLog(Writer writer, Collection<LogInfo> callLogInfos) {
        boolean result = false;
        
        if ( writer != null ) {
            try {
                XmlSerializer serializer = Xml.newSerializer();
                
                serializer.setOutput(writer);
                // Declares the encoding and marks the document standalone.
                serializer.startDocument(XML_Encoding, Boolean.TRUE);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                
                // Root tag
                serializer.startTag(XML_Namespace, XML_CallLog_Root);
                // Date
                serializer.attribute(XML_Namespace, XML_CallLog_DateCreate, DateTimeUtil.getXMLDate(System.currentTimeMillis()));
                
                // Call logs
                if ( callLogInfos != null ) {
                    // ItemCount is the collection's size, so null entries are counted even though
                    // writeXMLCallLog writes nothing for them. A null collection yields a root
                    // with only the Date attribute.
                    serializer.attribute(XML_Namespace, XML_CallLog_ItemCount, String.valueOf(callLogInfos.size()));

                    for (LogInfo log : callLogInfos) {
                        writeXMLCallLog(serializer, log);
                    }
                }
                serializer.endTag(XML_Namespace, XML_CallLog_Root);
                serializer.endDocument();

                // Reached only after endDocument. An exception partway through leaves result
                // false, and whatever was already written stays in the writer.
                result = true;
            } catch ( Exception e ) {
                ExceptionHandling.handleException(e);
            }
        }

        return result;
    }

    /**
     * Write call log info to xml
     * 
     * @param serializer
     * @param callLog
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    private static void writeXMLCallLog(XmlSerializer serializer, LogInfo callLog) throws IllegalArgumentException, IllegalStateException, IOException {
        // Null records are skipped without error.
        if (callLog != null) {
            serializer.startTag(XML_Namespace, XML_CallLog_Item);

            serializer.attribute(XML_Namespace, XML_CallLog_Number, callLog.mNumber);
            serializer.attribute(XML_Namespace, XML_CallLog_Name, callLog.getContactName());
            serializer.attribute(XML_Namespace, XML_CallLog_Date, DateTimeUtil.getXMLDate(callLog.mDate));
            // DateLong keeps the raw millisecond value next to the formatted Date, so the exact
            // time can be read back without parsing.
            serializer.attribute(XML_Namespace, XML_CallLog_DateLong, String.valueOf(callLog.mDate));
            serializer.attribute(XML_Namespace, XML_CallLog_Duration, String.valueOf(callLog.mDuration));
            serializer.attribute(XML_Namespace, XML_CallLog_Direction, getDirectionToXML(callLog.mDirection));
            serializer.attribute(XML_Namespace, XML_CallLog_Type, getTypeToXML(callLog.mType));
            // Ids are written as decimal strings.
            serializer.attribute(XML_Namespace, XML_CallLog_OrigId, String.valueOf(callLog.mOrigId));
            serializer.attribute(XML_Namespace, XML_CallLog_SourceId, String.valueOf(callLog.mSource));
            
            serializer.endTag(XML_Namespace, XML_CallLog_Item);
        }
    }
    
    /**
     * Starts from MISSED, so an unmatched code such as a new direction value still produces a
     * valid name.
     */
    private static String getDirectionToXML(int direction){
        String result = XML_Direction_Missed;
        
        switch ( direction ) {
            case LogInfo.LogDirection.INCOMING:
                result = XML_Direction_Incoming;
            break;
            
            case LogInfo.LogDirection.OUTGOING:
                result = XML_Direction_Outgoing;
            break;
            
            case LogInfo.LogDirection.MISSED:
                result = XML_Direction_Missed;
            break;

            case LogInfo.LogDirection.REJECTED:
                result = XML_Direction_Rejected;
            break;
        } 
        
        return result;
    }
    
    /**
     * Starts from PHONE as the fallback for codes that match no case.
     */
    private static String getTypeToXML(int type){
        String result = XML_Type_Phone;
        
        switch ( type ) {
            case LogInfo.LogType.PHONE:
                result = XML_Type_Phone;
            break;
            
            case LogInfo.LogType.VIDEOPHONE:
                result = XML_Type_VideoPhone;
            break;
            
            case LogInfo.LogType.SMS:
                result = XML_Type_Sms;
            break;
            
            case LogInfo.LogType.MMS:
                result = XML_Type_Mms;
            break;
        } 
        
        return result;
    }
}
