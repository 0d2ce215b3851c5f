/*
 * Carries one log entry as public fields; equals returns true only when all nine fields match.
 */
package com.mibevo.MibevoClient.Endpoint;

public class LogRecord {

	//-- enums --//
	public enum LogLevel {
		MIBEVO_LOGLEVEL_FATAL,
		MIBEVO_LOGLEVEL_ERROR,
		MIBEVO_LOGLEVEL_WARNING,
		MIBEVO_LOGLEVEL_INFO,
		MIBEVO_LOGLEVEL_DEBUG,
		MIBEVO_LOGLEVEL_SENT,
		MIBEVO_LOGLEVEL_RECEIVED,
		MIBEVO_LOGLEVEL_ENTER,
		MIBEVO_LOGLEVEL_LEAVE,
		MIBEVO_LOGLEVEL_INVALID
	};

	//-- public fields --//
	public long categoryName;
	public long eventTime;
	public String file;
	public String functionName;
	public LogLevel level;
	public int line;
	public String message;
	public String name;
	public String threadName;

	//-- public methods --//
	@Override
	public boolean equals( Object object ) {
		boolean result = false;
		if( object instanceof LogRecord) {
			LogRecord logRecord = (LogRecord) object;
			// categoryName is a long, compared with == alongside eventTime, line and level, while
			// the five String fields use equals, so a null String field here throws
			// NullPointerException.
			if( categoryName == logRecord.categoryName )
			 if( eventTime == logRecord.eventTime )
			 if( file.equals( logRecord.file ))
			 if( functionName.equals( logRecord.functionName ))
			 if( level == logRecord.level )
			 if( line == logRecord.line )
			 if( message.equals( logRecord.message ))
			 if( name.equals( logRecord.name ))
			 if( threadName.equals( logRecord.threadName ))
				result = true;
		}
		return result;
	}
}
