/*
 * Hands out tagged loggers and keeps one shared logger behind the static log method. getLogger
 * picks ConsoleLogger or NullLogger from LOG_ENABLED and the requested type, and both inherit
 * formatArguments from BaseLogger. The shared logger is built when the class loads, while
 * LOG_ENABLED is still false, so it is a NullLogger and changing the flag later leaves it as it
 * is.
 */
package com.aviary.android.feather.library.log;

import android.util.Log;

public class LoggerFactory {

	// relative tag name ( to be prepended at the
	// beginning of the log string );
	public static final String LOG_TAG = "feather";
	
	// if true getLogger returns a ConsoleLogger instead of a NullLogger
	public static boolean LOG_ENABLED = false;
	
	static Logger	logger;
	
	static {
		logger = getLogger( LOG_TAG, LoggerType.ConsoleLoggerType );
	}
	
	abstract static class BaseLogger implements Logger {

		String tag;
		
		public BaseLogger( String tag ) {
			this.tag = tag;
		}
		
		/**
		 * Builds a string starting with the tag, followed by
		 * each of the given arguments.
		 */
		protected StringBuilder formatArguments( Object... args ){
			
			StringBuilder buffer = new StringBuilder();
			// For tag "feather" and arguments "x" and 3 the result is "[feather] , x, 3". A null
			// argument appears as "null", and no arguments leave just "[feather] ".
			buffer.append( "[" + this.tag + "] " );
			
			for( Object s : args ) {
				buffer.append( ", " + s );
			}
			return buffer;
		}
		
	}
	
	static class ConsoleLogger extends BaseLogger {

		public ConsoleLogger( String tag ) {
			super(tag);
		}

		@Override
		public void info( Object... args ) {
			formatArguments( args ).toString();
		}

		@Override
		public void log( Object... args ) {
			formatArguments( args ).toString();
		}
		
		@Override
		public void debug( Object... args ) {
			formatArguments( args ).toString();
		}
		
		@Override
		public void warning( Object... args ) {
			// The Log.w tag is always LOG_TAG, and the tag given to getLogger shows up only as the
			// bracketed prefix inside the message.
			Log.w( LOG_TAG, formatArguments( args ).toString() );
		}
		
		@Override
		public void error( Object... args ) {
			formatArguments( args ).toString();
		}
		
	}
	
	static class NullLogger extends BaseLogger {
		
		public NullLogger( String tag ) {
			super(tag);
		}

		@Override
		public void info( Object... args ) {}

		@Override
		public void log(Object... args) {}

		@Override
		public void debug( Object... args ) {}
		
		@Override
		public void warning( Object... args ) {
			Log.w( LOG_TAG, formatArguments( args ).toString() );
		}
		
		@Override
		public void error( Object... args ) {
			formatArguments( args ).toString();
		}
		
	}
	
	public enum LoggerType {
		ConsoleLoggerType;
	};
	
	public interface Logger {
		void log( Object... args );
		void debug( Object... args );
		void info( Object... args );
		void error( Object... args );
		void warning( Object... args );
	}
	
	public static void log( Object... args ) {
		logger.log( args );
	}
	
	public static Logger getLogger( String tag, LoggerType instanceType ) {
		// LoggerType has only one constant, so in practice LOG_ENABLED alone decides, and a null
		// type gets a NullLogger.
		if( LOG_ENABLED && instanceType == LoggerType.ConsoleLoggerType ) {
			return new ConsoleLogger( tag );
		}
		return new NullLogger( tag );
	}
}
