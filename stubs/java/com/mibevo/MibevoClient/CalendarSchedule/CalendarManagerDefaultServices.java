/* Stand-in for a type of the video SDK (MibevoClient) that its native library ships and this project lacks: only what the present SDK wrappers use. */
package com.mibevo.MibevoClient.CalendarSchedule;

public class CalendarManagerDefaultServices {
}
