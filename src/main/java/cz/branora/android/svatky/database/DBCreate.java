package cz.branora.android.svatky.database;

import android.content.Context;

import cz.branora.android.svatky.core.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBCreate {

	/**
	 * Copies the prepared database from the assets only when the databases folder or the file is
	 * absent; an existing file is never overwritten.
	 */
	public static void createDatabaseIfNotExists(Context context) throws IOException 
	{
		File dbFile = context.getDatabasePath(Configuration.DATABASE_NAME);
		File dbFolder = dbFile.getParentFile();
		
		boolean dbExist = true;
		
		// A missing folder means the file cannot exist either, so the folder is created before the
		// copy.
		if(!dbFolder.exists())
		{
			dbFolder.mkdir();
			dbExist = false;
		}
		else if (!dbFile.exists())
		{
		    dbExist = false;
		}
		else
		{
			dbExist = true;
		}
		
		if (!dbExist)
		{		
			// Copy the prepared database from the assets; the streams are closed however it ends.
			// The stream targets the same path the open helper later uses under DATABASE_NAME.
			try (InputStream myInput = context.getAssets().open(Configuration.DATABASE_NAME);
				OutputStream myOutput = new FileOutputStream(dbFile))
			{
				byte[] buffer = new byte[1024];
				int length;
			
				// read returns -1 at end of stream, which ends the loop.
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
				}
			
				myOutput.flush();
			}
			catch (IOException e)
			{
				// A partial copy would pass for the database on the next start, so it is removed.
				dbFile.delete();
				throw e;
			}
		}
	}

}
