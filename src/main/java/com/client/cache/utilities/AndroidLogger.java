/*
 * Sends the lines that JvmLogger lets through to android.util.Log, calling its d, i, w and e
 * methods by reflection; on a plain JVM the constructor throws ClassNotFoundException.
 */
package com.client.cache.utilities;

import com.client.cache.FirebaseException;
import com.client.cache.LogLevel;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Logs through android.util.Log, found by reflection so that the library also loads off Android.
 */
public class AndroidLogger extends JvmLogger
{
	private final Method[] methods = new Method[LogLevel.NONE.ordinal()];

	public AndroidLogger(LogLevel minLevel, List<String> components)
			throws ClassNotFoundException, NoSuchMethodException
	{
		super(minLevel, components);
		Class<?> log = Class.forName("android.util.Log");
		// Method i goes into slot i, so slot order follows LogLevel ordinals.
		String[] names = { "d", "i", "w", "e" };
		for (int i = 0; i < names.length; i++)
		{
			this.methods[i] = log.getMethod(names[i], String.class, String.class);
		}
	}

	@Override
	protected void print(LogLevel level, String tag, String line)
	{
		try
		{
			// onLogMessage never passes NONE, whose ordinal is past the array's end.
			this.methods[level.ordinal()].invoke(null, tag, line);
		}
		catch (ReflectiveOperationException e)
		{
			throw new FirebaseException("Error logging through android.util.Log", e);
		}
	}
}
