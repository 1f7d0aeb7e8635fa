package com.client.cache;

/**
 * Why a listen or write failed: a code and a message.
 */
public class DatabaseError
{
	private final int code;
	private final String message;

	public DatabaseError(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public String getMessage()
	{
		return this.message;
	}

	@Override
	public String toString()
	{
		return "DatabaseError: " + this.message;
	}
}
