package cz.branora.android.svatky.core;

/**
 * Database file name and schema version shared by the asset copier and the open helper.
 */
public class Configuration {
	
	/** Name of the SQLite database. */
	public static final String DATABASE_NAME = "svatkyDb.sqlite";
	
	/** Version of the SQLite database. */
	public static final int DATABASE_VERSION = 1;
	
}
