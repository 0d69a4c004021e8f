/*
 * Describes an index list as a read-only table row with two attributes: its name as a String and
 * its indices as a List. Every attribute is visible by default, and none is editable. Both the
 * prototype value and the property name are null for every attribute, and createEmptyValue also
 * returns null.
 */
package se.belbezo.newdb.gui.view.indexlists;

import java.util.List;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.newdb.domain.DatabaseIndexList;

public class DatabaseIndexListBeanModel implements IBeanModel<DatabaseIndexList> {

		/**
		 * Attribute id.
		 */
		public static final int ATTRIBUTE_NAME = 0;

		/**
		 * Indices.
		 */
		public static final int ATTRIBUTE_INDICES = 1;

		/**
		 * @see se.belbezo.facilialib.gui.component.table.IBeanModel#createEmptyValue()
		 */
		@Override
		public DatabaseIndexList createEmptyValue() {
			return null;
		}

		/**
		 * @see se.belbezo.facilialib.gui.component.table.IBeanModel#getAttributeCount()
		 */
		@Override
		public int getAttributeCount() {
			return 2;
		}

		@Override
		public void setAttribute(Object attributeValue, int attributeNumber, DatabaseIndexList bean) {

		}

		@Override
		public String getAttributeName(int attributeNumber) {
			switch (attributeNumber) {
			case ATTRIBUTE_NAME:					return Labels.NAME;
			case ATTRIBUTE_INDICES: 				return Labels.INDICES;
			}
			// Attribute numbers other than 0 and 1 yield null here, in getAttribute and in
			// getAttributeClass.
			return null;
		}

		@Override
		public Object getAttribute(int attributeNumber, DatabaseIndexList bean) {
			switch (attributeNumber) {
			// The bean is dereferenced without a null check, so callers must pass a non-null index
			// list.
			case ATTRIBUTE_NAME: 					return bean.getName();
			case ATTRIBUTE_INDICES: 				return bean.getIndices();
			}
			return null;
		}

		@Override
		public Class<?> getAttributeClass(int attributeNumber) {
			switch (attributeNumber) {
			case ATTRIBUTE_NAME: 					return String.class;
			case ATTRIBUTE_INDICES:				 	return List.class;
			}
			return null;
		}

		@Override
		public boolean isEditable(int attributeNumber, DatabaseIndexList bean) {
			// Every attribute is read-only for every bean, regardless of its number.
			return false;
		}

		@Override
		public Object getPrototypeValue(int attributeNumber) {
			return null;
		}

		@Override
		public boolean isVisibleByDefault(int attributeNumber) {
			return true;
		}

		@Override
		public String getProperty(int attributeNumber) {
			return null;
		}

	}
