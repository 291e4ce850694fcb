/*
 * Enumerates the kinds of input field an attribute can be shown as. The existing comments group
 * the first constants into date, selection, number and text kinds.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

public enum AttributeType
{
	// Date,
	DATE_TEXT_FIELD,
	SPLITTED_DATE_TIME_FIELD,

	// Selection,
	LOOKUP_FIELD,

	// Numbers,
	DECIMAL_FIELD,
	INTEGER_TEXT_FIELD,
	LONG_TEXT_FIELD,
	
	// Text,
	EDITOR_PANE,
	TEXT_FIELD,
	FAX_FIELD,
	HTML_EDITOR,
	
	IMAGE_SELECTION_FIELD,
	JCHECK_BOX,
	JRADIO_BUTTON,
	LIST_VIEW,
	MAIL_FIELD,
	PASSWORD_FIELD,
	REGEX_FORMATTED_TEXT_FIELD,
	UPPERCASE_REGEX_FORMATTED_TEXT_FIELD,
	TELEPHONE_FIELD,
	URL_FIELD,
	
	DEFAULT,
	LOCATION_FIELD,
}
