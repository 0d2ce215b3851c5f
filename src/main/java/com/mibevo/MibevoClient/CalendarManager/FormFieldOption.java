/*
 * Pairs an option value with its selected flag and compares two options on both, which is how
 * FormField compares its options lists element by element.
 */
package com.mibevo.MibevoClient.CalendarManager;

public class FormFieldOption
{
	public boolean selected;
	public String  value;

	@Override
	public boolean equals(Object obj)
	{
		FormFieldOption object = null;
		boolean         result = false;
		
		if (obj instanceof FormFieldOption)
			object = (FormFieldOption)obj;
		else
			return result;

		result = (
			(selected == object.selected) &&
			(value.equals(object.value))
		);
		
		return result;
	}
}
