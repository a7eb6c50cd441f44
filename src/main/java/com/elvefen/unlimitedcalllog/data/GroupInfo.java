package com.elvefen.unlimitedcalllog.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.GUIWrapperUtil;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

import java.util.ArrayList;

/**
 * Hold information about the Group items shown in the ListView
 */
public abstract class GroupInfo {
	/**
	 * Plain int constants, so nothing stops another int being stored where one of these is
	 * expected.
	 */
	public final static class GroupCheck {
		public final static int UNCHECKED = 0;
		public final static int CHECKED   = 1;
		public final static int MIXED     = 2;
	}

	/**
	 * Kept in the order addChild was called; the concrete groups read only the first child for
	 * their title and image, so the first entry added decides how the group looks.
	 */
	protected ArrayList<LogInfo> mChilds;
	protected final String mKey;

	/**
	 * Constructor
	 * 
	 * @param key Group Identifier
	 */
	public GroupInfo(String key) {
		mChilds = new ArrayList<LogInfo>();
		mKey = key;
	}

	/**
	 * Return the Group Identifier
	 * 
	 * @return identifier
	 */
	public String getKey() {
		return mKey;
	}

	/**
	 * Get the title of this group
	 * 
	 * @return title of this group
	 */
	public abstract String getTitle();

	/**
	 * Get the image for this group
	 * 
	 * @param context
	 * @return image of this group
	 */
	public abstract Drawable getImage(Context context);

	/**
	 * Get the resource layout id for this group
	 * 
	 * @return Resource id for the Layout
	 */
	public abstract int getGroupResLayout(); 

	/**
	 * Get the resource layout id for this group's children
	 * 
	 * @return Resource id for the Layout
	 */
	public abstract int getChildResLayout(); 

	/**
	 * Add a child to this group
	 * 
	 * @param logInfo Child Info to add
	 */
	public final void addChild(LogInfo logInfo) {
		mChilds.add(logInfo);
	}

	/**
	 * Return the child specified by index
	 * 
	 * 
	 * @param index 
	 *        the position of the child
	 * 
	 * @return Specified child LogInfo
	 */
	public final LogInfo getChild(int index) {
		// A negative or too-large index returns null instead of throwing, so callers must check
		// for null.
		return (index >= 0 && index < mChilds.size()) ? mChilds.get(index) : null;
	}

	/**
	 * Return the first child of this group
	 * 
	 * @return First child LogInfo, null otherwise
	 */
	public final LogInfo getFirstChild() {
		// An empty group gives null here, and the date, contact and direction groups pass that on
		// as a null title and image.
		return (mChilds.size() == 0) ? null : getChild(0);
	}

	/**
	 * Return the total number of childs in this group
	 * 
	 * @return Number of childs
	 */
	public final int getChildCount() {
		return mChilds.size();
	}

	/**
	 * GroupInfo for GroupBy 'Date' Log entries
	 */
	public static final class GroupDateInfo extends GroupInfo {
		/**
		 * Constructor
		 * 
		 * @param key {@inheritDoc}
		 */
		public GroupDateInfo(String key) {
			super(key);
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressLint("DefaultLocale")
        @Override
		public String getTitle() {
			LogInfo childInfo = getFirstChild();

			// Only the first child's date is read, so later children never change the title.
			// toUpperCase without a Locale uses the device default locale, which the lint
			// suppression above accepts.
			return (childInfo == null) ? null : DateTimeUtil.getDateFormat(childInfo.mDate).toUpperCase();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getGroupResLayout() {
			return R.layout.list_group_date;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getChildResLayout() {
			return R.layout.list_child_image;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Drawable getImage(Context context) {
			return null;
		}
	}

	/**
	 * GroupInfo for GroupBy 'Contact' Log entries
	 */
	public static final class GroupContactInfo extends GroupInfo {
		/**
		 * Constructor
		 * 
		 * @param key {@inheritDoc}
		 */
		public GroupContactInfo(String key) {
			super(key);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getTitle() {
			LogInfo childInfo = getFirstChild();

			return (childInfo == null) ? null : GUIWrapperUtil.getContactName(childInfo);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getGroupResLayout() {
			return R.layout.list_group_contact;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getChildResLayout() {
			return R.layout.list_child_noimage;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Drawable getImage(Context context) {
			LogInfo childInfo = getFirstChild();
            
            // getContactInfo may reload the contact if it is marked dirty, so the photo id follows
            // the latest contact data of the first child.
            return (childInfo == null) ? null : ContactImageManager.instance().getContactImage(context, childInfo.getContactInfo().mPhotoId);
		}
	}

	/**
	 * GroupInfo for GroupBy 'Direction' Log entries
	 */
	public static final class GroupDirectionInfo extends GroupInfo {
		/**
		 * Constructor
		 * 
		 * @param key {@inheritDoc}
		 */
		public GroupDirectionInfo(String key) {
			super(key);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getTitle() {
			LogInfo childInfo = getFirstChild();

			return (childInfo == null) ? null : GUIWrapperUtil.getCallDirectionName(childInfo.mDirection);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getGroupResLayout() {
			return R.layout.list_group_direction;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getChildResLayout() {
			return R.layout.list_child_image;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Drawable getImage(Context context) {
			LogInfo childInfo = getFirstChild();
			
			// The icon depends only on the first child's direction.
			return (childInfo == null) ? null : ThemeUtils.instance().getCallDirection(context, childInfo.mDirection);
		}
	}

	/**
	 * Used for GroupBy 'None' - return always to same group
	 */
	public static final class GroupNoneInfo extends GroupInfo {
		/**
		 * Constructor
		 * 
		 * @param key {@inheritDoc}
		 */
		public GroupNoneInfo(String key) {
			super(key);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getTitle() {
			// The title does not depend on the children, so an empty group still has a title,
			// unlike the other group kinds.
			return AppContext.getResString(R.string.groupby_none_title);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getGroupResLayout() {
			// Uses the same header layout as the date grouping.
			return R.layout.list_group_date;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getChildResLayout() {
			return R.layout.list_child_image;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Drawable getImage(Context context) {
			return null;
		}
	}
}
