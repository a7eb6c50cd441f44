package com.elvefen.unlimitedcalllog.comm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

/**
 * Class to send messages to components. Broadcast message works only for components in current application.
 */
public final class BroadcastMessage
{
    /* Intent action of broadcast messages. */
    public static final String ACTION_MESSAGE           = "unlimitedcalllog.message";
    /* Intent action type extra message. */
    public static final String ACTION_MESSAGE_EXTRA_TYPE= "unlimitedcalllog.message.type";
    /* Intent action type extra for refresh message. */
    public static final String ACTION_REFRESH_EXTRA_TYPE= "unlimitedcalllog.refresh.type";
    /* Intent action status extra message. */
    public static final String ACTION_TASK_EXTRA_STATUS = "unlimitedcalllog.task.status";

    /**
     * Values go into ACTION_MESSAGE_EXTRA_TYPE. Receivers tell messages apart by this int, so each
     * value must stay distinct.
     */
    public static final class MessageType
    {
        /* Refresh message. */
        public static final int REFRESH         = 0;
        /* Task message. */
        public static final int TASK            = 1;
        /* Contacts changed message. */
        public static final int CONTACT_CHANGED = 2;
    }

    /**
     * Values go into ACTION_REFRESH_EXTRA_TYPE and are only sent with REFRESH messages.
     */
    public static final class RefreshType
    {
        /* Refresh call logs message. */
        public static final int LOGS    = 0;
        /* Refresh contact message. */
        public static final int CONTACTS= 1;
        /* Refresh call logs size message. */
        public static final int SIZE    = 2;
    }

    /**
     * Values go into ACTION_TASK_EXTRA_STATUS and are only sent with TASK messages.
     */
    public static final class TaskStatus
    {
        /* Task start message. */
        public static final int START    = 0;
        /* Task progress message. */
        public static final int PROGRESS = 1;
        /* Task finish message. */
        public static final int FINISH   = 2;
    }

    /**
     * Send refreshed message
     * @param type refresh message type
     */
    public static final void sendRefresh(int type)
    {
        try
        {
            Intent intent = new Intent(ACTION_MESSAGE);
            intent.putExtra(ACTION_MESSAGE_EXTRA_TYPE, MessageType.REFRESH);
            intent.putExtra(ACTION_REFRESH_EXTRA_TYPE, type);
            
            // LocalBroadcastManager delivers only to receivers registered in this process, so
            // other applications never see these intents.
            LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
        }
        catch (Exception ex)
        { 
            // Failures are handled here and never reach the caller, so sending a message cannot
            // interrupt the sender's work.
            ExceptionHandling.handleException(ex);
        }
    }
    
    /**
     * Send task status message
     * @param status task status
     */
    public static final void sendTaskStatus(int status)
    {
        try
        {
            Intent intent = new Intent(ACTION_MESSAGE);
            intent.putExtra(ACTION_MESSAGE_EXTRA_TYPE, MessageType.TASK);
            intent.putExtra(ACTION_TASK_EXTRA_STATUS, status);
            
            LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
        }
        catch (Exception ex)
        { 
            ExceptionHandling.handleException(ex);
        }
    }

    /**
     *  Send contact changed message.  
     */
    public static final void sendContactChanged()
    {
        try
        {
            // A contact change carries no extra besides the type; the type alone is the message.
            Intent intent = new Intent(BroadcastMessage.ACTION_MESSAGE);
            intent.putExtra(BroadcastMessage.ACTION_MESSAGE_EXTRA_TYPE, BroadcastMessage.MessageType.CONTACT_CHANGED);
            LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
        }
        catch (Exception ex)
        { 
            ExceptionHandling.handleException(ex);
        }
    }
}
