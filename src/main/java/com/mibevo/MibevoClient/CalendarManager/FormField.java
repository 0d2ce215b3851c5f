/*
 * Holds one form field's settings as public mutable fields and gives it value equality over all
 * ten of them: ints, the boolean and the enum values are compared with ==, while name, value and
 * the options list are compared with equals.
 */
package com.mibevo.MibevoClient.CalendarManager;

import java.util.ArrayList;

public class FormField
{
	public int					cols;
	public int					maxlength;
	public boolean				multiple;
	public String				name;
	public ArrayList<FormFieldOption> options;
	public int					rows;
	public int					size;
	public FormFieldType		type;
	public String				value;
	public FormFieldTextWrapMode wrap;

	@Override
	public boolean equals(Object obj)
	{
		FormField object = null;
		boolean   result = false;
		
		// Any argument that is not a FormField, null included, returns false before any field is
		// read.
		if (obj instanceof FormField)
			object = (FormField)obj;
		else
			return result;

		// The options lists match only if they have the same size and each FormFieldOption matches
		// its partner at the same position, so reordered options make two fields unequal.
		result = (
			(cols == object.cols) &&
			(maxlength == object.maxlength) &&
			(multiple == object.multiple) &&
			(name.equals(object.name)) &&
			(options.equals(object.options)) &&
			(rows == object.rows) &&
			(size == object.size) &&
			(type == object.type) &&
			(value.equals(object.value)) &&
			(wrap == object.wrap)
		);
		
		return result;
	}
}
