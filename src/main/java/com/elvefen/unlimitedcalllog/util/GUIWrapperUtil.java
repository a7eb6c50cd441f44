package com.elvefen.unlimitedcalllog.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.data.LogInfo;

/**
 * GUIWrapperUtil provides a set of static methods to handle GUI processes
 *
 */
public final class GUIWrapperUtil {

	/**
	 * 
	 * @param loginfo
	 * @return The contact's name as a string, or the number if no name is known
	 */
	public static final String getContactName(LogInfo loginfo) {
		// Falls back to the number when the name is null or empty; loginfo itself must not be
		// null.
		String name = loginfo.getContactName();
		if (TextUtils.isEmpty(name)) {
			name = loginfo.mNumber;
		}
		return name;
	}
	
	/**
	 * 
	 * @param loginfo
	 * @return The contact's phone number as a string, or the unknown contact text if no name is known
	 */
	public static final String getContactSubname(LogInfo loginfo) {
		// Pairs with getContactName: with a name, the number goes on the second line; without one,
		// the number is already the title, so this shows the unknown-contact text.
		String name = loginfo.getContactName();
		if (!TextUtils.isEmpty(name)) {
			return loginfo.mNumber;
		}
		else {
			return AppContext.getResString(R.string.contact_unknown);
		}
	}
	
	/**
	 * 
	 * @param direction
	 * @return The call direction as string
	 */
	public static final String getCallDirectionName(int direction) {
		String directionName;
		
		// Direction codes 0 to 3. Any other value is shown as missed, the same fallback
		// ThemeUtils.getCallDirection uses for its icon.
		switch (direction) {
			case LogInfo.LogDirection.INCOMING: {
				directionName = AppContext.getResString(R.string.calldirection_incoming);
				break;
	   		}    							
	    	case LogInfo.LogDirection.OUTGOING: {
	    		directionName = AppContext.getResString(R.string.calldirection_outgoing);
	    		break;
	    	}
			case LogInfo.LogDirection.MISSED: {
				directionName = AppContext.getResString(R.string.calldirection_missed);
	   			break;
			}
	   		case LogInfo.LogDirection.REJECTED: {
	   			directionName = AppContext.getResString(R.string.calldirection_rejected);
	   			break;
	   		}
	   		default: {
	   			directionName = AppContext.getResString(R.string.calldirection_missed);
	   			break;
	   		}
	   	}
		return directionName;
	}
	
	/**
	 * 
	 * @param type
	 * @return The call type as string
	 */
	public static final String getCallTypeString(int type) {
		String typeString;
		
		// Type codes 0 to 3. Unknown values fall back to the phone text, matching the phone icon
		// ThemeUtils.getCallType picks.
		switch (type) {
			case LogInfo.LogType.PHONE: {
				typeString = AppContext.getResString(R.string.call_type_phone);
				break;
	   		}    							
	    	case LogInfo.LogType.VIDEOPHONE: {
	    		typeString = AppContext.getResString(R.string.call_type_video_call);
	    		break;
	    	}
			case LogInfo.LogType.SMS: {
				typeString = AppContext.getResString(R.string.call_type_sms);
				break;
			}
	   		case LogInfo.LogType.MMS: {
	   			typeString = AppContext.getResString(R.string.call_type_mms);
	   			break;
	   		}
	   		default: {
	   			typeString = AppContext.getResString(R.string.call_type_phone);
	   			break;
	   		}
	   	}
		return typeString;
	}
	
	/**
	 * 
	 * @param callcount Number of calls.
	 * @return The formatted text for the number of calls.
	 */
	public static final String getCallsNumber(int callcount) {
		// The resource string must take exactly one integer argument, or String.format throws.
		return String.format(AppContext.getResString(R.string.callstaticstics_callsnumber), callcount);
	}
	
	/**
	 * 
	 * @param smscount Number of sms.
	 * @return The formatted text for the number of messages.
	 */
	public static final String getMessagesNumber(int smscount) {
		return String.format(AppContext.getResString(R.string.callstaticstics_messagesnumber), smscount);
	}
	
	/**
	 * 
	 * @param type Group by type
	 * @return Peace of text for SHOWING THE ORDER IN THE CALL STATISTICS
	 */
	public static final String getGroupByTitle(int type) {
		Resources res = AppContext.getAppResources();
		StringBuilder title = new StringBuilder();
		title.append(res.getString(R.string.groupby_title));
		title.append(": (");
		
		// There is no default case, so an unknown type yields empty parentheses after the title.
		switch (type) {
		case AppPrefereces.GroupBy.CONTACT: {
			title.append(res.getString(R.string.by_contact));
			break;
		}
		case AppPrefereces.GroupBy.DATE: {
			title.append(res.getString(R.string.by_date));
			break;
		}
		case AppPrefereces.GroupBy.DIRECTION: {
			title.append(res.getString(R.string.by_direction));
			break;
		}
		case AppPrefereces.GroupBy.NONE: {
			title.append(res.getString(R.string.by_none));
			break;
		}
		}
		
		title.append(")");
		return title.toString();
	}
	
	/**
	 * 
	 * @param type Sort by type
	 * @return Peace of text for SHOWING THE ORDER IN THE CALL STATISTICS
	 */
	public static final String getSortByTitle(int type) {
		Resources res = AppContext.getAppResources();
		StringBuilder title = new StringBuilder();
		title.append(res.getString(R.string.sortby_title));
		title.append(": (");
		
		// Descending is the default. Only the odd cases overwrite it before falling through. Type
		// 6 gives the duration label with the descending text; type 7 gives the same label with
		// the ascending text. An unknown type still appends " - " and the descending text with no
		// label.
		int orderResId = R.string.sortby_desc_short;
		
		// Odd values are ascending and fall through to their descending counterpart
		switch(type) {
		case AppPrefereces.SortBy.CONTACT_ASC:
			orderResId = R.string.sortby_asc_short;
		case AppPrefereces.SortBy.CONTACT_DESC:
			title.append(res.getString(R.string.by_contact));
			break;
		case AppPrefereces.SortBy.DURATION_ASC:
			orderResId = R.string.sortby_asc_short;
		case AppPrefereces.SortBy.DURATION_DESC:
			title.append(res.getString(R.string.by_duration));
			break;
		case AppPrefereces.SortBy.DATE_ASC:
			orderResId = R.string.sortby_asc_short;
		case AppPrefereces.SortBy.DATE_DESC:
			title.append(res.getString(R.string.by_date));
			break;
		case AppPrefereces.SortBy.DIRECTION_ASC:
			orderResId = R.string.sortby_asc_short;
		case AppPrefereces.SortBy.DIRECTION_DESC:
			title.append(res.getString(R.string.by_direction));
			break;
		default:
		}
		title.append(" - ");
		title.append(res.getString(orderResId));
		title.append(")");
		
		return title.toString();
	}
	
	

}
