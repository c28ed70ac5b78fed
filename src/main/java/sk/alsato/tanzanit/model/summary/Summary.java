/*
 * Plain data holder: a title, int counters and ids, and done and expanded flags, with no
 * behaviour.
 */
package sk.alsato.tanzanit.model.summary;

public class Summary {

	public String title;
	public int index;
	public int total;
	public int count;
	public boolean done;
	public int itemId;
	public int iconRes;
	public int viewType;
	public boolean expanded;
}
