package cz.branora.android.svatky.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs for both tables; SVATKY_ID and TYPE_ID equal BaseColumns._ID.
 */
public class DBHelper {

	public static final class Svatky implements BaseColumns {
		private Svatky() {
		}
		
		public final static Uri CONTENT_URI = Uri.parse("content://" + DBContentProvider.AUTHORITY + "/svatky");

		public final static String SVATKY_ID = "_id";
		public final static String DATE = "date";
		public final static String TYPE_ID = "type_id";
		public final static String NAME = "name";
		
		public final static String NAME_PRIMARY_SELECT = "name_primary_select";
		public final static String NAME_ALTERNATIVE_SELECT = "name_alternative_select";
	}

	public static final class Type implements BaseColumns {
		private Type() {
		}
		
		public final static Uri CONTENT_URI = Uri.parse("content://" + DBContentProvider.AUTHORITY + "/type");

		public final static String TYPE_ID = "_id";
		public final static String TITLE = "title";
	}
	
	
    /** This function takes as input String with diakritic symbols and convert it to RegEx expression
     *  that make posible to find string with diakritic or without diakritic.
     * 
     * @param string
     *            Input String contains diakritic symbols.
     * @return Output RegEx expression.
     */		
	public static String changeDiakriticToRegular(String string)
	{		    		   
		// Entry i of this array replaces every letter matched by entry i of regex, so both arrays
		// must keep the same order and length.
		String[] replacement = {
				"[a,á,ä,A,Á,Ä]", "[c,C,č,Č]", "[d,D,ď,Ď]", "[e,é,e,ë,E,É,E,Ë]", "[i,I,í,Í]", "[l,ĺ,ľ,L,Ĺ,Ľ]", 
				"[o,ó,ö,ô,O,Ó,Ö,Ô]", "[r,ŕ,ř,R,Ŕ,Ř]", "[s,š,S,Š]", "[t,ť,T,Ť]", "[u,ú,u,ü,U,Ú,U,Ü]", 
				"[y,ý,Y,Ý]", "[z,ž,Z,Ž]"};	    	
		String[]  regex = {
				"[aáäAÁÄ]", "[cCčČ]", "[dDďĎ]", "[eéeëEÉEË]", "[iIíÍ]", "[lĺľLĹĽ]", "[oóöôOÓÖÔ]", 
				"[rŕřRŔŘ]", "[sšSŠ]", "[tťTŤ]", "[uúuüUÚUÜ]", "[yýYÝ]", "[zžZŽ]"};	    		    
		int size = regex.length;		    
		String regchange = string;		    
		// The letter groups share no characters, so a class inserted in one step is never expanded
		// again later. Example: "Eva" becomes "[e,é,e,ë,E,É,E,Ë]v[a,á,ä,A,Á,Ä]"; the v is left as
		// it is.
		for(int i = 0; i < size; i++)
		{
			regchange = regchange.replaceAll(regex[i], replacement[i]);		    		
		}
		return regchange;
	}
}
