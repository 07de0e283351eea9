import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the game's plain-text tables: UTF-8, a row a line, columns split by tabs (numbers may
 * also be split by spaces). Empty lines are skipped.
 */
public final class ResourceReader
{
	private final InputStream in;

	public ResourceReader(InputStream in)
	{
		this.in = in;
	}

	/** One short[] a line, from line firstRow on. */
	public final short[][] readTable(int firstRow)
	{
		String[][] rows = readRows(in, true);
		short[][] table = new short[rows.length - firstRow][];
		for(int row = firstRow; row < rows.length; row++) {
			table[row - firstRow] = new short[rows[row].length];
			for(int col = 0; col < rows[row].length; col++)
				table[row - firstRow][col] = Short.parseShort(rows[row][col]);
		}
		return table;
	}

	/**
	 * Lines "type test amount [bound]": types 0 to 30 are inventory slots, 31 kills and 32 the
	 * weapon level. The conditions of a type are indexed in the order of their lines.
	 */
	public final short[][][] readConditionTable()
	{
		short[][] rows = readTable(0);
		Vector[] byType = new Vector[33];
		for(int type = 0; type < byType.length; type++)
			byType[type] = new Vector();
		for(int row = 0; row < rows.length; row++) {
			short[] condition = new short[3];
			System.arraycopy(rows[row], 1, condition, 0, rows[row].length - 1);
			byType[rows[row][0]].addElement(condition);
		}
		short[][][] conditions = new short[byType.length][][];
		for(int type = 0; type < byType.length; type++) {
			conditions[type] = new short[byType[type].size()][];
			byType[type].copyInto(conditions[type]);
		}
		return conditions;
	}

	/** The text rows of a resource, each split into its tab-separated columns. */
	public static String[][] load(String path)
	{
		return readRows(ResourceReader.class.getResourceAsStream(path), false);
	}

	private static String[][] readRows(InputStream in, boolean numbers)
	{
		Vector rows = new Vector();
		StringBuffer line = new StringBuffer();
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			for(int c = reader.read(); c != -1 || line.length() > 0; c = reader.read()) {
				if(c == -1 || c == '\n') {
					String text = line.toString().trim();
					if(text.length() > 0)
						rows.addElement(split(text, numbers));
					line.setLength(0);
					if(c == -1) break;
				} else if(c != '\r') {
					line.append((char) c);
				}
			}
			reader.close();
		} catch(IOException e) {
			throw new RuntimeException(e.toString());
		}
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	private static String[] split(String line, boolean numbers)
	{
		Vector cols = new Vector();
		int start = 0;
		for(int i = 0; i <= line.length(); i++) {
			if(i == line.length() || line.charAt(i) == '\t' || (numbers && line.charAt(i) == ' ')) {
				if(!numbers || i > start)
					cols.addElement(line.substring(start, i));
				start = i + 1;
			}
		}
		String[] result = new String[cols.size()];
		cols.copyInto(result);
		return result;
	}
}
