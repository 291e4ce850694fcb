package de.velnerex.crm.module.session.parcelable.metadata;

/**
 * The type of a mask field. DEFAULT leaves the choice of the field view to the attribute type.
 */
public enum FieldType
{
	DEFAULT,
	PHONE_FIELD,
	SIGNATURE_FIELD,
	SIGNATURE_TIMESTAMP_FIELD,
	LOCATION_FIELD,
	MAIL_FIELD,
	URL_FIELD
}
