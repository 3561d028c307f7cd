/*
 * Checked exception whose constructors, except the no-argument one, also save the message at ERROR
 * level through Logger.saveLog. The entry is tagged with the location of the code constructing the
 * exception. Because Logger flushes on every ERROR entry, creating one can write the buffered logs
 * to the database.
 */
package com.welravia.wifiapp.util;

import com.welravia.wifiapp.db.ErroType;
import com.welravia.wifiapp.information.LogLevel;

public class FFCSException extends Exception {
	
	public FFCSException() {
	}
	
	public FFCSException(Throwable cause) {
		super(cause);
		// cause must not be null here, because cause.getMessage() is called on it.
		Logger.saveLog(Logger.callerLocation(), cause.getMessage(), LogLevel.ERROR);
	}
	
	public FFCSException(String message) {
		super(message);
		Logger.saveLog(Logger.callerLocation(), message, LogLevel.ERROR);
	}
	
	public FFCSException(String message, Throwable cause) {
		super(message, cause);
		Logger.saveLog(Logger.callerLocation(), message + ":" + (cause == null ? null : cause.getMessage()), LogLevel.ERROR);
	}
	
	public FFCSException(ErroType errorType, String exceptionMessage){
		super(exceptionMessage + errorType.getMessage());
		Logger.saveLog(Logger.callerLocation(), errorType.getMessage() + " " + exceptionMessage, LogLevel.ERROR);
	}
	
	public FFCSException(ErroType errorType, Throwable cause){
		super(errorType.getMessage(), cause);
		Logger.saveLog(Logger.callerLocation(), errorType.getMessage() + " " + cause.getMessage(), LogLevel.ERROR);
	}
}
