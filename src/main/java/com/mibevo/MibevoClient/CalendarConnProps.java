/*
 * Holds one calendar connection setting as a type tag and a string value, and counts two settings
 * as equal when both the tag and the value match.
 */
package com.mibevo.MibevoClient;

public class CalendarConnProps {
	public static enum CalendarConnectParamType {
		MIBEVO_CALENDARCONNECTPARAMTYPE_Unknown,
		MIBEVO_CALENDARCONNECTPARAMTYPE_UserId,
		MIBEVO_CALENDARCONNECTPARAMTYPE_PasswordToken,
		MIBEVO_CALENDARCONNECTPARAMTYPE_Mailbox,
		MIBEVO_CALENDARCONNECTPARAMTYPE_ServerAddress
	}

	public CalendarConnectParamType connPropType;
	public String connPropValue;

    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof CalendarConnProps) {
            CalendarConnProps rhs = (CalendarConnProps)obj;
            // Calls equals on this object's value, so that value must not be null; a null value on
            // the other side compares unequal, and so does a null or non-CalendarConnProps
            // argument.
            if(this.connPropType == rhs.connPropType
                    && this.connPropValue.equals(rhs.connPropValue)) {
                result = true;
            }
        }
        return result;
    }
}
