package se.belbezo.facilialib.io;

import java.io.IOException;

/**
 * A project of the workspace could not be created, opened or saved.
 */
public class WorkspacePersistenceException extends IOException
{
	private static final long serialVersionUID = 1L;

	public WorkspacePersistenceException(String message)
	{
		super(message);
	}
}
