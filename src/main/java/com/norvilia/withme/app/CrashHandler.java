/*
 * Installs one shared handler as the process-wide default for uncaught exceptions, so each crash
 * is passed to ErrorReporter.report with sending enabled and then handed on to whichever default
 * handler was in place when init ran.
 */
package com.norvilia.withme.app;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler{


	private static CrashHandler instance;
	private Context context;


	private static Thread.UncaughtExceptionHandler defaultHandler;



	public static CrashHandler getInstance()
	{
		synchronized (CrashHandler.class)
		{
			if(instance == null)
			{
				synchronized (CrashHandler.class)
				{
					if(instance == null)
					{
						instance = new CrashHandler();
					}
				}
			}
		}
		return instance;
	}

	public void init(Context context)
	{
		this.context = context;
 		// Must be read before the replacement on the next line; read afterwards it would be this
 		// object, and delegation would call itself forever.
 		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {

		handleException(exception, true);

		defaultHandler.uncaughtException(thread,exception);

	}


	public final void handleException(Throwable throwable,boolean shouldSendReport){
		ErrorReporter.report(context, throwable, shouldSendReport);
	}



}
